/*
 * Callback that receives a newer version's name, description and download URL.
 */
package com.belrero.main.utilities;

public interface OnUpdateExists {

	void callback(String strVersion, String description, String url);
}
