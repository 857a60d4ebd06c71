/*
 * Callback reporting whether a download succeeded, with its response, name and URL.
 */
package com.belrero.main.utilities;

public abstract interface DownloadComplete {
 public abstract void callback(boolean success, String response, String uniqueName, String fileURL);

}
