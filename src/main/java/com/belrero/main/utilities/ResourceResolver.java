package com.belrero.main.utilities;

import android.content.res.Resources;
import android.util.Log;

import com.belrero.main.framework.AppState;

public class ResourceResolver {
	
	/**
	 * Determines the integer resource reference id from an
	 * input string that contains either the numeric value or
	 * a resource reference starting with the @ symbol.
	 * 
	 * Expected formats are as follows:
	 * 
	 * Int: non-negative integers
	 * String: @[resource type]/[resource name]
	 * 
	 * Examples:
	 * 12345678		: resource id
	 * @drawable/my_resource : drawable named "my_resource"
	 * @layout/my_resource 	: layout named "my_resource"
	 * @string/my_resource 	: string named "my_resource"
	 * 
	 * @param ResourceReference	The full resource reference
	 * 							("12345678", "@[resource type]/[resource name]")
	 * @return The integer resource id corresponding with the
	 * 		   input resource reference, if found/possible, or else 0
	 */
	public static int ResolveResourceID(String ResourceReference) {
		
		int resID = 0;
		// The '/' must sit after index 3, so the type needs at least three letters; shorter forms
		// such as "@id/x" go to the numeric branch and resolve to 0.
		if(ResourceReference.startsWith("@") && ResourceReference.indexOf("/") > 3) {
			// Validate as a resource reference
			String[] arReferenceParams = ResourceReference.substring(1).split("/");
			// The type is lower-cased but the name is used as given; any segments after a second
			// '/' are ignored.
			String strRefType = arReferenceParams[0].toLowerCase();
			String strRefName = arReferenceParams[1];
			resID = AppState.AppResources.getIdentifier(strRefName, strRefType, AppState.AppPackageName);
			// getIdentifier returns 0 when no resource matches.
			if(resID <= 0) {
				resID = 0;
			}
		} else {
			// Treat this as a numeric reference
			try {
				// Negative numbers give 0; an unknown id makes getResourceName throw
				// NotFoundException, which the handler below turns into 0.
				resID = Integer.parseInt(ResourceReference);
				if(resID < 0) {
					resID = 0;
				} else {
					if(AppState.AppResources.getResourceName(resID).equals(null)) {
						resID = 0;
					}
				}
			} catch(NumberFormatException ex) {
				Log.e("ResourceResolver.ResolveResourceID()", "NumberFormatException: " + ex.getMessage());
				ex.printStackTrace();
				resID = 0;
			} catch(Resources.NotFoundException ex) {
				Log.e("ResourceResolver.ResolveResourceID()", "Resources.NotFoundException: " + ex.getMessage());
				ex.printStackTrace();
				resID = 0;
			}			
		}
		return resID;
	}
	
	/**
	 * Determines and retrieves the string from the resources based on the
	 * provided string reference, in the case that the passed value is a @ resource
	 * reference.
	 * @param ResourceReference	The full string resource reference
	 * @return	The actual string value retrieved from the resources, if found,
	 * 			else the provided reference
	 */
	public static String ResolveStringResource(String ResourceReference) {
		// Only resolvable "@string/..." references are replaced; plain text, other types and
		// unknown names come back unchanged.
		if(ResourceReference.startsWith("@") && ResourceReference.indexOf("/") > 3) {
			// Validate as a resource reference
			String[] arReferenceParams = ResourceReference.substring(1).split("/");
			String strRefType = arReferenceParams[0].toLowerCase();
			String strRefName = arReferenceParams[1];
		
			if(strRefType.equals("string")) {
				int resID = AppState.AppResources.getIdentifier(strRefName, "string", AppState.AppPackageName);
				if(resID > 0) {
					try {
						return AppState.AppResources.getString(resID);
					} catch(Resources.NotFoundException ex) {
						Log.e("ResourceResolver.ResolveStringResource()", "Resources.NotFoundException: " + ex.getMessage());
						ex.printStackTrace();
					}					
				} 
			}
		}	
		return ResourceReference;
	}
	
	/**
	 * Determines and retrieves the color from the resources based on the
	 * provided string reference, in the case that the passed value is a @ resource
	 * reference.
	 * @param ResourceReference	The full color resource reference
	 * @return	The actual color value retrieved from the resources, if found,
	 * 			else null (every int is a valid colour, white among them -1).
	 */
	public static Integer ResolveColorResource(String ResourceReference) {
		// Only "@color/..." references that resolve return a colour; everything else returns null.
		if(ResourceReference.startsWith("@") && ResourceReference.indexOf("/") > 3) {
			// Validate as a resource reference
			String[] arReferenceParams = ResourceReference.substring(1).split("/");
			String strRefType = arReferenceParams[0].toLowerCase();
			String strRefName = arReferenceParams[1];
		
			if(strRefType.equals("color")) {
				int resID = AppState.AppResources.getIdentifier(strRefName, "color", AppState.AppPackageName);
				if(resID > 0) {
					try {
						return AppState.AppResources.getColor(resID);
					} catch(Resources.NotFoundException ex) {
						Log.e("ResourceResolver.ResolveStringResource()", "Resources.NotFoundException: " + ex.getMessage());
						ex.printStackTrace();
					}					
				}
			}
		}	
		return null;
	}

}
