package com.belrero.main.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.Xml;

import com.belrero.main.R;
import com.belrero.main.utilities.ContentItemListCompiler;
import com.belrero.main.utilities.ResourceResolver;

import java.io.StringReader;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    // The host created AppState, which read config.xml and loaded the module it names.
    @Test
    public void startUpLoadsConfiguredModule() {
        AppModule module = AppState.AppModule;
        assertFalse(AppState.ConfigurationLoadResult.HasConfigError);
        assertEquals("http://www.media-server.example/", AppState.MediaBaseURL);
        assertEquals("AFR", module.ID);
        assertEquals("module_afr", module.XmlID);
        assertTrue(module.IsAvailable);
        assertEquals("Advanced First Responder", module.getName());
        assertEquals(R.layout.about_afr, module.AboutScreenLayoutID);
        assertEquals(R.raw.quiz_afr, module.getQuizResourceID());
        assertEquals(6.12, AppState.dCurrentVersion, 0.0001);
        assertEquals(3, module.LanguageOptions.size());
        assertFalse(module.LanguageOptions.get(1).VideoEnabled);
        assertNull(module.SelectedLanguage);
        assertFalse(module.IsLicensed || module.IsPremuim || module.IsLiteMode || module.IsPrePurchased);
        assertEquals("", module.LicenseKey);

        ContentItem main = module.MainContentItem;
        assertEquals(ContentItem.TypeEnum.MAIN_MENU, main.getType());
        assertEquals(2, main.getChildren().size());
        assertEquals("Assessment", main.getChildren().get(0).getLabel());
        ContentItem bleeding = main.getChildren().get(1).getChildren().get(2);
        assertEquals(ContentItem.TypeEnum.MENU, bleeding.getType());
        assertEquals("204", bleeding.getChildren().get(1).getId());
        assertTrue(bleeding.getChildren().get(1).getDisabledInliteMode());
    }

    // A module that is not in config_AppModuleList is not available (Initialize then ends the app).
    @Test
    public void moduleOutsideModuleListIsNotAvailable() {
        AppModule.ModuleList.remove("AFR");
        assertFalse(new AppModule("module_afr").IsAvailable);
        assertFalse(new AppModule("no_such_module").IsAvailable);
    }

    // Content tree: a menu without an icon keeps its id; an icon that does not resolve is left
    // out, keeping its item and children. A colour resource that is white is found, not "none".
    @Test
    public void compilesItemsWithoutIconAndResolvesWhite() throws Exception {
        XmlPullParser xml = Xml.newPullParser();
        xml.setInput(new StringReader("<content type='main'><content type='menu' id='m1' label='a'/><content type='menu'"
                + " label='b' icon='@drawable/none'><content type='video' id='7' label='c' icon='@drawable/none'/></content></content>"));
        xml.next();
        ContentItem main = ContentItemListCompiler.compile((XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {XmlResourceParser.class}, (p, m, a) -> XmlPullParser.class.getMethod(m.getName(), m.getParameterTypes()).invoke(xml, a)));
        assertEquals("m1", main.getChildren().get(0).getId());
        assertEquals("7", main.getChildren().get(1).getChildren().get(0).getId());

        assertEquals((Object) Color.WHITE, ResourceResolver.ResolveColorResource("@color/bright_foreground_material_dark"));
        assertNull(ResourceResolver.ResolveColorResource("@color/no_such_colour"));
    }

    // DeviceInfo: English in Great Britain (country GB) matches the UK option.
    @Test
    @Config(qualifiers = "en-rGB")
    public void britishEnglishMatchesUk() {
        assertEquals("UK", AppState.DeviceInfo.LanguageOptionMatch);
    }
}
