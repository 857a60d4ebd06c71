/*
 * Carries the outcome of LoadConfiguration: an error flag, the XML line where a tag failed (0 for
 * parser or read failures), and a message that is null on success.
 */
package com.belrero.main.framework;

import android.util.Log;

public class ConfigurationLoadResult
{
	public Boolean HasConfigError;
	public int ConfigErrorLine;
	public String ConfigErrorMessage;

	public ConfigurationLoadResult(Boolean _HasConfigError, int _ConfigErrorLine, String _ConfigErrorMessage)
	{
		Log.d("debug log","ConfigurationLoadResults are Error:"+_HasConfigError+"ErrorLine : "+_ConfigErrorLine+"ErrorMessage : "+_ConfigErrorMessage);
		HasConfigError = _HasConfigError;
		ConfigErrorLine = _ConfigErrorLine;
		ConfigErrorMessage = _ConfigErrorMessage;
	}
}
