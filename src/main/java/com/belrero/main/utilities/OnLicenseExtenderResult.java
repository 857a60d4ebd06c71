/*
 * Callback that receives one integer result code from a license request.
 */
package com.belrero.main.utilities;

public interface OnLicenseExtenderResult {

	void callback(int result);
}
