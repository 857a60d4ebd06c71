/*
 * Builds a tree of ContentItem objects from menu XML by recursive descent. compile reads the
 * element the parser sits on and picks the item type from its "type" attribute: main, menu, video,
 * text or choice, in any case. It copies the label, id, flags and icon, then compiles each nested
 * element as a child. Each call leaves the parser on its own element's end tag, which lets the
 * caller's loop step past it. The icon's resource ID is kept on the item because VideoListAdapter
 * decodes the row image from that ID.
 */
package com.belrero.main.utilities;

import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import com.belrero.main.framework.AppState;
import com.belrero.main.framework.ContentItem;
import com.belrero.main.framework.ContentItem.TypeEnum;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContentItemListCompiler {

	ArrayList<ContentItem> toBeParsed = new ArrayList<ContentItem>();
	
	// return a content item object based on the items type. call all children

	public static ContentItem compile(XmlResourceParser parser)
			throws XmlPullParserException, IOException {
		ContentItem cItem = null;
		String strLabel = null;
		
		// The parser must be on an element that has a "type" attribute; without one
		// getAttributeValue returns null and the equalsIgnoreCase call throws.
		if (parser.getAttributeValue(null, "type").equalsIgnoreCase("main")) {

			if (parser.getEventType() == XmlPullParser.START_TAG) {
				// A main item carries no id, label, icon or flags.
				cItem = new ContentItem(TypeEnum.MAIN_MENU, null, null, false, null, null, false);
			}
		} else if (parser.getAttributeValue(null, "type").equalsIgnoreCase(
				"menu")) {

			if (parser.getEventType() == XmlPullParser.START_TAG) {
				

				
				strLabel = parser.getAttributeValue(null, "label");
				String id = parser.getAttributeValue(null, "id");
				String str_disabledinlitemode = parser.getAttributeValue(null, "disabledinlitemode");
				boolean bDisabledinlitemode = false;
				// Any value other than the exact lowercase "false" turns the flag on: "true",
				// "False" and "0" all give true, and only a missing attribute or "false" gives
				// false.
				if (str_disabledinlitemode != null && !str_disabledinlitemode.equals("false"))
				{
					bDisabledinlitemode = true;
				}
				
				String str_skipmarginresize = parser.getAttributeValue(null, "skipmarginresize");
				boolean bSkipMarginResize = false;
				if (str_skipmarginresize != null && !str_skipmarginresize.equals("false")) {
					bSkipMarginResize = true;
				}
				
				String str_icon = parser.getAttributeValue(null, "icon");
				// An icon that is named but does not resolve to an id above 0 is left out.
				if(str_icon != null){
					// ResourceResolver turns the icon name into a resource ID; the drawable is
					// fetched through AppState.AppResources and the ID is stored alongside it.
					int icon_id = ResourceResolver.ResolveResourceID(str_icon);
					if (icon_id > 0)
					{
						Drawable icon = AppState.AppResources.getDrawable(icon_id);
						cItem = new ContentItem(TypeEnum.MENU, id, strLabel, bSkipMarginResize, icon, null, bDisabledinlitemode);
						cItem.setIconResourceId(icon_id);
					}
					else
						cItem = new ContentItem(TypeEnum.MENU, id, strLabel, bSkipMarginResize, null, null, bDisabledinlitemode);

				}else{
					cItem = new ContentItem(TypeEnum.MENU, id, strLabel, bSkipMarginResize, null, null, bDisabledinlitemode);
				}
				
			}
		} else if (parser.getAttributeValue(null, "type").equalsIgnoreCase(
				"video")) {

			if (parser.getEventType() == XmlPullParser.START_TAG) {
				

				
				// Video, text and choice elements are read exactly like menu elements and differ
				// only in the type given to the item.
				strLabel = parser.getAttributeValue(null, "label");
				String str_disabledinlitemode = parser.getAttributeValue(null, "disabledinlitemode");
				boolean bDisabledinlitemode = false;
				if (str_disabledinlitemode != null && !str_disabledinlitemode.equals("false"))
				{
					bDisabledinlitemode = true;
				}
				String str_skipmarginresize = parser.getAttributeValue(null, "skipmarginresize");
				boolean bSkipMarginResize = false;
				if (str_skipmarginresize != null && !str_skipmarginresize.equals("false")) {
					bSkipMarginResize = true;
				}
				String id = parser.getAttributeValue(null, "id");
				
				String str_icon = parser.getAttributeValue(null, "icon");
				if(str_icon != null){
					
					int icon_id = ResourceResolver.ResolveResourceID(str_icon);
					if (icon_id > 0)
					{
						Drawable icon = AppState.AppResources.getDrawable(icon_id);
						cItem = new ContentItem(TypeEnum.VIDEO, id, strLabel, bSkipMarginResize, icon, null, bDisabledinlitemode);
						cItem.setIconResourceId(icon_id);
					}
					else
						cItem = new ContentItem(TypeEnum.VIDEO, id, strLabel, bSkipMarginResize, null, null, bDisabledinlitemode);

				}else{
					cItem = new ContentItem(TypeEnum.VIDEO, id, strLabel, bSkipMarginResize, null, null, bDisabledinlitemode);
				}
			}
		} else if (parser.getAttributeValue(null, "type").equalsIgnoreCase(
				"text")) {
			
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				
				strLabel = parser.getAttributeValue(null, "label");
				String str_disabledinlitemode = parser.getAttributeValue(null, "disabledinlitemode");
				boolean bDisabledinlitemode = false;
				if (str_disabledinlitemode != null && !str_disabledinlitemode.equals("false"))
				{
					bDisabledinlitemode = true;
				}
				String str_skipmarginresize = parser.getAttributeValue(null, "skipmarginresize");
				boolean bSkipMarginResize = false;
				if (str_skipmarginresize != null && !str_skipmarginresize.equals("false")) {
					bSkipMarginResize = true;
				}
				String id = parser.getAttributeValue(null, "id");
				
				String str_icon = parser.getAttributeValue(null, "icon");
				if(str_icon != null){
					int icon_id = ResourceResolver.ResolveResourceID(str_icon);
					if (icon_id > 0)
					{
						Drawable icon = AppState.AppResources.getDrawable(icon_id);
						cItem = new ContentItem(TypeEnum.TEXT, id, strLabel, bSkipMarginResize, icon, null, bDisabledinlitemode);
						cItem.setIconResourceId(icon_id);
					}
					else
						cItem = new ContentItem(TypeEnum.TEXT, id, strLabel, bSkipMarginResize, null, null, bDisabledinlitemode);

				}else{
					cItem = new ContentItem(TypeEnum.TEXT, id, strLabel, bSkipMarginResize, null, null, bDisabledinlitemode);
				}
			}
		} else if (parser.getAttributeValue(null, "type").equalsIgnoreCase(
				"choice")) {
			
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				strLabel = parser.getAttributeValue(null, "label");
				String str_disabledinlitemode = parser.getAttributeValue(null, "disabledinlitemode");
				boolean bDisabledinlitemode = false;
				if (str_disabledinlitemode != null && !str_disabledinlitemode.equals("false"))
				{
					bDisabledinlitemode = true;
				}
				String str_skipmarginresize = parser.getAttributeValue(null, "skipmarginresize");
				boolean bSkipMarginResize = false;
				if (str_skipmarginresize != null && !str_skipmarginresize.equals("false")) {
					bSkipMarginResize = true;
				}
				String id = parser.getAttributeValue(null, "id");
				String str_icon = parser.getAttributeValue(null, "icon");
				if(str_icon != null){
					int icon_id = ResourceResolver.ResolveResourceID(str_icon);
					if (icon_id > 0)
					{
						Drawable icon = AppState.AppResources.getDrawable(icon_id);
						cItem = new ContentItem(TypeEnum.CHOICE, id, strLabel, bSkipMarginResize, icon, null, bDisabledinlitemode);
						cItem.setIconResourceId(icon_id);
					}
					else
						cItem = new ContentItem(TypeEnum.CHOICE, id, strLabel, bSkipMarginResize, null, null, bDisabledinlitemode);

				}else{
					cItem = new ContentItem(TypeEnum.CHOICE,id, strLabel, bSkipMarginResize, null, null, bDisabledinlitemode);
				}
			}
		}
		// Moves past this element's start tag, onto either its first child's start tag or, when it
		// has no children, its own end tag.
		parser.next();
		
		// Each child call returns with the parser on that child's end tag, and the next step moves
		// on to the following sibling or to this element's end tag. For <a type="menu"><b
		// type="video"/></a>: compile(a) steps to b's start tag, compile(b) steps to b's end tag
		// and returns, then the loop steps to a's end tag and stops.
		while (parser.getEventType() != XmlPullParser.END_TAG) {
			ContentItem child = compile(parser);
			cItem.addChild(child);
			parser.next();
		}
		// The returned item is null when the type is none of the five names or the parser was not
		// on a start tag.
		return cItem;
	}
}
