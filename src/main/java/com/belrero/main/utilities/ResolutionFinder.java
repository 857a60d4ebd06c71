package com.belrero.main.utilities;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This utility class provides capability to find the rendered resolution needed
 * to show an optimal UI on the user's device, based on its pre-defined resolution.
 * These are useful to ensure a consistent UI at an appropriate scale and positioning
 * for the user's device and resolution.
 */
public class ResolutionFinder {

	// storage of pre-defined resolutions for scaling
	Hashtable<String, String> m_htTallResolutions;
	Hashtable<String, String> m_htWideResolutions;
	String m_TallResolutionFallback;
	String m_WideResolutionFallback;
	
	/**
	 * Constructor
	 */
	public ResolutionFinder() {
		LoadRenderedResolutions();
	}
	
	/**
	 * Pre-processes a set of pre-defined resolutions to optimize finding rendered
	 * resolutions at runtime.
	 */
	private void LoadRenderedResolutions() {
		// Keys are the device as "height x width", as built in getOptimalResolution; values give
		// the rendered size in the reverse order.
		m_htTallResolutions = new Hashtable<String, String>(4);
		m_htTallResolutions.put("260x240", "240x260");
		m_htTallResolutions.put("320x240", "240x320");
		m_htTallResolutions.put("400x360", "360x400");
		m_htTallResolutions.put("480x360", "360x480");
		// Used for tall devices smaller than every tall key in both dimensions.
		m_TallResolutionFallback = "240x260";
		m_htWideResolutions = new Hashtable<String, String>(9);
		m_htWideResolutions.put("240x320", "320x240");
		m_htWideResolutions.put("320x480", "480x320");
		m_htWideResolutions.put("360x480", "480x360");
		m_htWideResolutions.put("480x800", "800x480");
		m_htWideResolutions.put("480x854", "854x480");
		m_htWideResolutions.put("480x960", "960x480");
		m_htWideResolutions.put("640x960", "960x640");
		m_htWideResolutions.put("600x1024", "1024x600");
		m_htWideResolutions.put("768x1024", "1024x768");
		m_WideResolutionFallback = "320x240";
	}
	
	/**
	 * Finds the optimum rendering resolution to match the provided resolution.
	 * @param intWidth	The width of the source resolution
	 * @param intHeight	The height of the source resolution
	 * @return	The optimum rendered resolution, or the fallback resolution if no match could be found
	 */
	public String getOptimalResolution(int intWidth, int intHeight) {
		
		String strOptimalResolution = "";
		// Height comes first: width 240 and height 320 build "320x240", which matches a tall key.
		String strDeviceResolution = intHeight + "x" + intWidth;
		
		try {
			boolean bRenderedResolutionMatch;
			// Equal height and width counts as wide.
			if(intHeight > intWidth) {
				// Tall
				bRenderedResolutionMatch = m_htTallResolutions.containsKey(strDeviceResolution);
			} else {
				// Wide
				bRenderedResolutionMatch = m_htWideResolutions.containsKey(strDeviceResolution);
			}
			if(intHeight > intWidth && bRenderedResolutionMatch) {
				// tall / portrait mode, exact match
				strOptimalResolution = m_htTallResolutions.get(strDeviceResolution);
			} else if(intHeight <= intWidth && bRenderedResolutionMatch) {
				// wide / landscape mode, exact match
				strOptimalResolution = m_htWideResolutions.get(strDeviceResolution);
			} else if(!bRenderedResolutionMatch) {
				// no match found, so figure out the next-smallest best match
				Enumeration<String> keys;
				if(intHeight > intWidth) {
					keys = m_htTallResolutions.keys();
				} else {
					keys = m_htWideResolutions.keys();
				}
				boolean bFoundMatch = false;
				String bestMatch = "";
				int bestH = -1;
				int bestW = -1;
				// Candidates are keys no larger than the device in either dimension. A later key
				// replaces the best when it is closer in height or in width alone, so among mixed
				// candidates the pick depends on Hashtable's unspecified key order.
				while(keys.hasMoreElements()) {
					String key = keys.nextElement();
					int x = key.indexOf("x");
					int h = Integer.parseInt(key.substring(0, x));
					int w = Integer.parseInt(key.substring(x + 1));
					if(intHeight >= h && intWidth >= w) {
						if(!bFoundMatch) {
							// First match, so just set these values for the purpose of initializing
							bFoundMatch = true;
							bestH = h;
							bestW = w;
							if(intHeight > intWidth) {
								bestMatch = m_htTallResolutions.get(key);
							} else {
								bestMatch = m_htWideResolutions.get(key);
							}
						} else {
							//bFoundMatch == true
							if( (intHeight - h) < (intHeight - bestH) || (intWidth - w) < (intWidth - bestW)) {
								bestH = h;
								bestW = w;
								if(intHeight > intWidth) {
									// tall device
									bestMatch = m_htTallResolutions.get(key);
								} else {
									// wide device
									bestMatch = m_htWideResolutions.get(key);
								}
							}
						}
					}
				}
				// Example: a wide 300x250 device fits no wide key, since each is at least 240 high
				// and 320 wide, so the wide fallback "320x240" is returned.
				if(bFoundMatch) {
					strOptimalResolution = bestMatch;
				} else if(!bFoundMatch && intHeight > intWidth) {
					// tall device fallback
					strOptimalResolution = m_TallResolutionFallback;
				} else if(!bFoundMatch && intHeight <= intWidth) {
					// wide device fallback
					strOptimalResolution = m_WideResolutionFallback;
				}
			}
		} catch(Exception ex) {
			// Any exception falls back to the orientation's default instead of propagating.
			System.out.println("*** AppController.getOptimalResolution() Exception: " + ex.getMessage() + " ***");
			// fallback approach
			if(intHeight > intWidth) {
				// tall device fallback
				strOptimalResolution = m_TallResolutionFallback;
			} else {
				// wide device fallback
				strOptimalResolution = m_WideResolutionFallback;
			}
		}
		return strOptimalResolution;		
	}		
}
