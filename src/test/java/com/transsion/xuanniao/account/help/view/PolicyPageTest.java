/*
 * Robolectric tests for the policy pages opened from the login screen and for the helpers that
 * build their links. Clicking an agreement link fetches /app/policy/get and starts WebViewActivity
 * with a brand-prefixed URL and a title string id. The page then retitles itself from the URL of
 * each page that starts loading and walks back through its history. Other tests cover refusing
 * non-http URLs, the offline page and dialog, query building in UrlBuilder, and how BrandHelper
 * picks the brand and id prefix. Those inputs are the OS type property, the device brand, the
 * linked account and the noClientId flag.
 */
package com.transsion.xuanniao.account.help.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import a.a.a.a.b.network.BrandHelper;
import accountserver.AccountServer;
import app.net.UrlBuilder;
import hyperion.hap.StoreManagerLite;
import testutil.Host;

@RunWith(RobolectricTestRunner.class)
public class PolicyPageTest {
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // noClientId is static, so it is reset here to keep one test from affecting the next.
        BrandHelper.noClientId = false;
    }

    /**
     * Intent that opens the page directly, with a URL and a title string id as the page reads
     * them.
     */
    private static Intent pageIntent(String url) {
        return new Intent(Host.app(), WebViewActivity.class).putExtra("url", url)
                .putExtra("title", R.string.xn_user_agreement);
    }

    /** Clicks a link of the agreement text and returns the page it opens. */
    private Intent clickLink(LoginActivity login, int index, int requests) {
        TextView agreement = login.findViewById(R.id.agreement);
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        // The agreement text holds exactly two links: index 0 for the user agreement and index 1
        // for the privacy policy.
        assertEquals(2, links.length);
        links[index].onClick(agreement);
        // requests is 1 after the first click and 2 after the second, matching the policy fetches
        // made by then.
        Host.waitForRequest(server, "/app/policy/get", requests);
        Host.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void agreementLinksOpenPolicyPagesWithTitlesAndHistory() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no brand property set, the default id prefix heads the legal-agreement path, and
        // the language is en-US.
        String base = server.getUrl() + "/tecno-id/legal-agreement/";
        Intent terms = clickLink(login, 0, 1);
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(base + "terms.html?language=en-US", terms.getStringExtra("url"));
        assertEquals(R.string.xn_user_agreement, terms.getIntExtra("title", -1));
        Intent policy = clickLink(login, 1, 2);
        assertEquals(base + "policy.html?language=en-US", policy.getStringExtra("url"));
        assertEquals(R.string.xn_privacy_policy, policy.getIntExtra("title", -1));

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, terms).setup().get();
        ShadowWebView web = shadowOf(page.webView);
        assertEquals(terms.getStringExtra("url"), web.getLastLoadedUrl());
        assertEquals("User Agreement", page.getActionBar().getTitle().toString());
        // onPageStarted retitles the bar from the URL. A known policy URL sets its own title, and
        // an unknown URL keeps the current one.
        web.getWebViewClient().onPageStarted(page.webView, policy.getStringExtra("url"), null);
        assertEquals("Privacy Policy", page.getActionBar().getTitle().toString());
        web.getWebViewClient().onPageStarted(page.webView, server.getUrl() + "/other.html", null);
        assertEquals("Privacy Policy", page.getActionBar().getTitle().toString());
        web.getWebViewClient().onPageStarted(page.webView, terms.getStringExtra("url"), null);
        assertEquals("User Agreement", page.getActionBar().getTitle().toString());

        // Two history entries: one back press goes to the first, which leaves nothing to go back
        // to.
        web.pushEntryToHistory(terms.getStringExtra("url"));
        web.pushEntryToHistory(policy.getStringExtra("url"));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(terms.getStringExtra("url"), page.webView.getUrl());
        assertFalse(page.webView.canGoBack());
        // The second press must not reach goBack again.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("no history left: the page itself handles back", 1, web.getGoBackInvocations());
    }

    @Test
    public void loadsOnlyHttpAndHttpsUrls() {
        // Refused inputs are a script scheme, a file scheme, a URL with no scheme and empty text;
        // none of them is loaded.
        String[] refused = {"javascript:alert(1)", "file:///data/data/x/prefs.xml", "www.example.com/a", ""};
        for (String url : refused) {
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, pageIntent(url)).setup().get();
            assertNull(url, shadowOf(page.webView).getLastLoadedUrl());
        }
        // The scheme check ignores case, so an upper-case HTTPS URL loads unchanged.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                pageIntent("HTTPS://example.com/terms.html")).setup().get();
        assertEquals("HTTPS://example.com/terms.html", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void offlineShowsNoWifiPageAndDialogAndReloadsWhenBackOnline() {
        String url = server.getUrl() + "/tecno-id/legal-agreement/policy.html";
        // Offline at creation, the page adds the no-network view to the content view and shows a
        // dialog that names the URL.
        Host.online(false);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, pageIntent(url)).setup().get();
        View content = page.findViewById(android.R.id.content);
        assertSame(content, page.noWifiPage.getParent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertSame(page.netDialogHelper.dialog, dialog);
        assertTrue(dialog.isShowing());
        assertEquals(url, ((TextView) dialog.findViewById(R.id.urlTextView)).getText().toString());

        // The offline load failed; the reload button does nothing until a network is back.
        page.webView.loadUrl("about:blank");
        View reload = page.noWifiPage.findViewById(R.id.reLoading);
        reload.performClick();
        assertSame(content, page.noWifiPage.getParent());
        assertEquals("about:blank", shadowOf(page.webView).getLastLoadedUrl());

        // Back online, a reload click removes the no-network view and loads the original URL
        // again.
        Host.online(true);
        reload.performClick();
        assertNull(page.noWifiPage.getParent());
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void appendParamsBuildsQuery() {
        // Null or empty params leave the URL as it is. Otherwise each pair is joined after "?"
        // with "&".
        UrlBuilder builder = new UrlBuilder();
        assertEquals("http://h/p", builder.appendParams("http://h/p", null));
        assertEquals("http://h/p", builder.appendParams("http://h/p", new HashMap<String, String>()));
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "sdk");
        assertEquals("http://h/p?type=sdk", builder.appendParams("http://h/p", params));
        params.put("brand", "itel-id");
        String url = builder.appendParams("http://h/p", params);
        // Either order passes because HashMap does not fix its iteration order.
        assertTrue(url, url.equals("http://h/p?type=sdk&brand=itel-id") || url.equals("http://h/p?brand=itel-id&type=sdk"));
    }

    @Test
    public void brandAndIdPrefixFromOsTypeBuildBrandAndLinkedAccount() {
        // Each known OS type value maps to a brand. An unknown value gives an empty brand and the
        // default id prefix.
        ShadowSystemProperties.override("ro.tranos.type", "XOS");
        assertEquals("Infinix", BrandHelper.getBrand());
        ShadowSystemProperties.override("ro.tranos.type", "hios");
        assertEquals("TECNO", BrandHelper.getBrand());
        ShadowSystemProperties.override("ro.tranos.type", "itel");
        assertEquals("itel", BrandHelper.getBrand());
        assertEquals("itel-id", BrandHelper.getIdPrefix());
        // withBrandPath inserts the id prefix as the first path segment.
        assertEquals("https://h/itel-id/legal-agreement/terms.html",
                BrandHelper.withBrandPath("https://h/legal-agreement/terms.html"));
        ShadowSystemProperties.override("ro.tranos.type", "other");
        assertEquals("", BrandHelper.getBrand());
        assertEquals("tecno-id", BrandHelper.getIdPrefix());
        assertEquals("https://h/tecno-id/legal-agreement", BrandHelper.withBrandPath("https://h/legal-agreement"));
        // With the property empty the device brand is used instead, and the prefix is that brand
        // in lower case plus "-id".
        ShadowSystemProperties.override("ro.tranos.type", "");
        ShadowBuild.setBrand("Infinix");
        assertEquals("Infinix", BrandHelper.getBrand());
        assertEquals("infinix-id", BrandHelper.getIdPrefix());
        // A non-empty second argument replaces the brand word with that name. Null or empty uses
        // the device's or the linked account's brand.
        assertEquals("Infinix ID", BrandHelper.replaceBrand("TECNO ID", null));
        assertEquals("Nimbus ID", BrandHelper.replaceBrand("TECNO ID", "Nimbus"));

        // The linked account's brand wins over the device's.
        StoreManagerLite.Companion.getInstance(Host.app()).saveString("linked_bd", "itel ID");
        assertEquals("itel-id", BrandHelper.getIdPrefix());
        assertEquals("itel ID", BrandHelper.replaceBrand("TECNO ID", ""));
        // An unrecognised linked brand falls back to the default prefix.
        StoreManagerLite.Companion.getInstance(Host.app()).saveString("linked_bd", "Other ID");
        assertEquals("tecno-id", BrandHelper.getIdPrefix());

        // With noClientId set the prefix is empty, withBrandPath leaves the URL alone and
        // replaceBrand uses a fixed name.
        BrandHelper.noClientId = true;
        assertEquals("", BrandHelper.getIdPrefix());
        assertEquals("https://h/legal-agreement", BrandHelper.withBrandPath("https://h/legal-agreement"));
        assertEquals("Palm ID", BrandHelper.replaceBrand("TECNO ID", null));
    }
}
