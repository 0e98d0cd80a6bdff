/*
 * Stand-ins for two mobile operators' billing servers, served by the LMS stand-in on its port (no
 * operator can bill from this host, so both answer unpaid):
 * - Deutsche Telekom's authorisation server (the app's sdp_authorization_url, path /authorize):
 *   an OAuth authorisation request (response_type=code, client_id, redirect_uri) is answered with
 *   the redirect of a refusal, 302 to redirect_uri?error=access_denied, never with a code. (A Java
 *   client does not follow that redirect: it goes from http to the https redirect_uri.)
 * - Turkcell's in-app purchase proxy (/SDKProxyServer1/InAppPurchase/, what app.purchase2's
 *   InAppPurchaseManager calls), answering JSON {errorCode, errorMsg, remoteData{e, r, ...}}:
 *   GetAssetInfo describes the plan whose billerPlanId is the assetGuid (from the LMS data's
 *   PurchasePlans.xml), GetCaptcha gives a fresh noise image (PNG), and BuyAsset and
 *   LogAssetActivation refuse: remoteData e=1, nothing is charged.
 */
package lms;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;

final class Operators {
    private static final Random RANDOM = new Random();

    private Operators() {
    }

    static boolean serves(String path) {
        return path.equals("/authorize") || path.startsWith("/SDKProxyServer1/InAppPurchase/");
    }

    static void answer(HttpExchange exchange, String path, Map<String, String> p, Element plans, int port) throws IOException {
        if (path.equals("/authorize")) {
            String redirect = p.get("redirect_uri");
            if (redirect == null || !"code".equals(p.get("response_type"))) {
                LmsServer.send(exchange, 400, "text/plain", "invalid_request".getBytes(StandardCharsets.UTF_8));
                return;
            }
            exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?")
                    + "error=access_denied&error_description="
                    + URLEncoder.encode("no operator billing on this host", StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(302, -1);
            return;
        }
        String call = path.substring("/SDKProxyServer1/InAppPurchase/".length());
        if (call.equals("GetCaptcha")) {
            BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_BYTE_GRAY);
            for (int x = 0; x < 120; x++)
                for (int y = 0; y < 40; y++)
                    image.getRaster().setSample(x, y, 0, RANDOM.nextInt(256));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            LmsServer.send(exchange, 200, "image/png", png.toByteArray());
            return;
        }
        String remote;
        if (call.equals("GetAssetInfo")) {
            Element plan = plan(plans, p.get("assetGuid"));
            remote = plan == null ? refusal("2", "unknown asset " + p.get("assetGuid"))
                    : "{\"e\":\"0\",\"r\":\"\",\"iL\":" + json("http://127.0.0.1:" + port + "/images/category.jpg")
                    + ",\"n\":" + json(plan.getAttribute("billerPlanId")) + ",\"t\":" + json(plan.getAttribute("title"))
                    + ",\"p\":" + json(plan.getAttribute("price") + " " + plan.getAttribute("priceCurrency"))
                    + ",\"g\":" + json(plan.getAttribute("billerPlanId")) + "}";
        } else if (call.equals("BuyAsset") || call.equals("LogAssetActivation")) {
            remote = refusal("1", "payment refused: no operator billing on this host");
        } else {
            LmsServer.send(exchange, 404, "text/plain", null);
            return;
        }
        LmsServer.send(exchange, 200, "application/json; charset=utf-8",
                ("{\"errorCode\":0,\"errorMsg\":\"\",\"remoteData\":" + remote + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static Element plan(Element plans, String billerPlanId) {
        NodeList list = plans == null ? null : plans.getElementsByTagName("Plan");
        for (int i = 0; list != null && i < list.getLength(); i++)
            if (((Element) list.item(i)).getAttribute("billerPlanId").equals(billerPlanId))
                return (Element) list.item(i);
        return null;
    }

    private static String refusal(String code, String reason) {
        return "{\"e\":\"" + code + "\",\"r\":" + json(reason) + "}";
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
