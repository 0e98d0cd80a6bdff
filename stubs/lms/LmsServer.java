/*
 * Stand-in for the LMS server that the app signs in to and gets its licence, catalogue, units,
 * progress, banners and purchase plans from. An HTTP server on 127.0.0.1 (default port 8089, the
 * app's default LMS address) that answers the requests of app.purchase.* and sp_base.web.SpApi in
 * the plain XML their SAX handlers and simple-xml classes read (<Result><ResultCode>..).
 * - Accounts for real: register (guests: user name = password = device id), authenticate by user
 *   name and password or by a Facebook sign-in stand-in token "fb-<facebookUserId>", sessions with
 *   an expiry (result 12 for an unknown session, 18 for an expired one), change credentials,
 *   forgotten credentials (the "mail" is kept in the state), feedback, progress reports kept per
 *   user and summed up on request. All of it is kept in LmsState, saved under the state directory
 *   (system property lms.state.dir, default target/lms-state), so a restart keeps the accounts.
 * - As a licence server it always refuses: UserLicense answers 3 (licence expired) with no units
 *   and no categories, every purchase report is refused (103), and only units that the catalogue
 *   marks isFree="true" are handed out.
 * - Catalogue and content come from the data directory (default stubs/lms/data):
 *   UnitsMetadata.xml (root <UnitsMetadata>), Shop.xml (root <Shop url urlSmall>),
 *   PurchasePlans.xml (root <Plans>; PurchasePlans-<biller_id>.xml, if there, for that biller), Banners.xml (any root holding <banner> elements),
 *   units/<unitId>/ (served zipped at /units/<unitId>.zip), strings/ and images/ (served as they are).
 * - On the same port, the stand-ins of two operators' billing servers (Operators), answering unpaid.
 * Start: LmsServer.start(port, dataDir), or main [port [data dir]]. Plain JDK only.
 */
package lms;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class LmsServer {
    private static final DateTimeFormatter UTC_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    /** Purchase reports; each is refused, whatever it carries. */
    private static final Set<String> PURCHASES = Set.of("velbetec_rest/AndroidMarketInAppPurchaseDone",
            "velbetec_rest/AmazonAppstoreInAppPurchaseDone", "velbetec_rest/Payment",
            "velbetec_rest/SamsungInAppPurchaseDone", "velbetec_rest/BlueViaInAppPurchaseDone",
            "velbetec_rest/InPlatPay", "velbetec_rest/VerifyPayPalPayment", "lms_rest/Subscribe",
            "lms_rest/OneTimeCharge");

    private final HttpServer http;
    private final File dataDir;
    private final LmsState state;
    private final long sessionMillis = Long.getLong("lms.session.minutes", 24 * 60) * 60_000;

    private LmsServer(int port, File dataDir) throws Exception {
        this.dataDir = dataDir;
        this.state = new LmsState(new File(System.getProperty("lms.state.dir", "target/lms-state")));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static LmsServer start(int port, File dataDir) throws IOException {
        try {
            return new LmsServer(port, dataDir);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("LMS stand-in: cannot read its state", e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        LmsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                new File(args.length > 1 ? args[1] : "stubs/lms/data"));
        System.out.println("LMS stand-in on http://127.0.0.1:" + server.getPort() + ", data "
                + server.dataDir.getAbsolutePath() + ", state " + server.state.file.getAbsolutePath());
        Thread.currentThread().join();
    }

    /** A refusal: the result code and the SystemError text of the answer. */
    private static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String target = exchange.getRequestURI().toString().replaceFirst("[?#].*", "");
            String path = URI.create(target.replaceAll("/+", "/")).getPath(); // the app may send "//"
            if (path.startsWith("/units/")) {
                send(exchange, 200, "application/zip", unitZip(path.substring("/units/".length())));
                return;
            }
            if (path.startsWith("/strings/") || path.startsWith("/images/")) {
                String folder = path.substring(1, path.indexOf('/', 1));
                byte[] file = readInside(new File(dataDir, path.substring(1)), new File(dataDir, folder));
                send(exchange, 200, path.endsWith(".xml") ? "application/xml; charset=utf-8" : "application/octet-stream", file);
                return;
            }
            Map<String, String> params = params(exchange);
            if (Operators.serves(path)) {
                Operators.answer(exchange, path, params, load("PurchasePlans.xml"), getPort());
                return;
            }
            String service = path.startsWith("/services/") ? path.substring(10) : path;
            Answer answer;
            synchronized (this) {
                try {
                    answer = answer(service, exchange.getRequestMethod(), params);
                } catch (Refusal refusal) {
                    answer = new Answer(refusal.code);
                    answer.add("SystemError", refusal.getMessage());
                } catch (Exception e) { // a slip of the request or a broken data file
                    answer = new Answer(-1);
                    answer.add("SystemError", e.toString());
                }
            }
            int status = answer == null ? 404 : 200;
            if (answer == null) {
                answer = new Answer(-1);
                answer.add("SystemError", "unknown request " + path);
            }
            send(exchange, status, "application/xml; charset=utf-8", answer.bytes());
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** The answer to one request of the services, or null for an unknown request. */
    private Answer answer(String service, String method, Map<String, String> p) throws Exception {
        switch (service) {
            case "lms_rest/Authenticate":
                return authenticate(p);
            case "lms_rest/Register":
                return register(p);
            case "lms_rest/ChangeCredentials":
                return changeCredentials(session(p), p.get("new_user_name"), p.get("new_password"));
            case "lms_rest/ForgotCredentials":
                return forgotCredentials(p.get("email"));
            case "lms_rest/UserLicense": {
                Map<String, String> account = session(p);
                Answer answer = new Answer(3); // licence expired, always
                answer.add("Username", account.get("name"));
                answer.add("Units", "");
                answer.add("Categories", "");
                answer.add("Trial", false);
                answer.add("Signature", licenceSignature(account));
                return answer;
            }
            case "lms_rest/Feedback": {
                Map<String, String> account = session(p);
                state.add("Feedback", "account", account.get("id"), "to", p.get("to"), "subject", p.get("subject"),
                        "time", now(), LmsState.TEXT, p.get("content"));
                return saved(new Answer(0));
            }
            case "lms_rest/ClientProgressReport":
            case "lms_rest/ClientProgressReportV3": {
                String account = session(p).get("id");
                if ("POST".equals(method)) {
                    try {
                        Progress.parse(p.getOrDefault("report", ""));
                    } catch (RuntimeException e) {
                        throw new Refusal(-1, "the report is not JSON: " + e);
                    }
                    state.add("Report", "account", account, "time", now(), LmsState.TEXT, p.get("report"));
                    return saved(new Answer(0));
                }
                List<Map<String, String>> reports = new ArrayList<>();
                for (Map<String, String> report : state.all("Report"))
                    if (account.equals(report.get("account")))
                        reports.add(report);
                Answer answer = new Answer(0);
                Progress.addSyncResult(answer, reports, Long.parseLong(p.getOrDefault("server_utc_time", "0")),
                        p.get("unit_id") == null ? null : Long.valueOf(p.get("unit_id")));
                return answer;
            }
            case "velbetec_rest/ListUnitsMetadata": {
                session(p);
                Answer answer = new Answer(0);
                Element metadata = load("UnitsMetadata.xml"), shop = load("Shop.xml");
                if (metadata != null)
                    answer.include(metadata);
                else
                    answer.add("UnitsMetadata", null);
                if (shop != null)
                    answer.include(shop);
                return answer;
            }
            case "velbetec_rest/GetUnit": {
                session(p);
                long unitId = Long.parseLong(p.getOrDefault("unit_id", "-1"));
                if (!new File(dataDir, "units/" + unitId).isDirectory())
                    throw new Refusal(-1, "no unit " + unitId);
                if (!isFree(unitId))
                    throw new Refusal(3, "licence expired: unit " + unitId + " is not free");
                Answer answer = new Answer(0);
                answer.add("URL", "http://127.0.0.1:" + getPort() + "/units/" + unitId + ".zip");
                return answer;
            }
            case "velbetec_rest/PurchasePlan":
            case "app_rest/PurchasePlan": {
                session(p);
                Answer answer = new Answer(0);
                String biller = p.getOrDefault("biller_id", "");
                Element plans = biller.matches("\\w+") ? load("PurchasePlans-" + biller + ".xml") : null; // its own plans
                if (plans == null)
                    plans = load("PurchasePlans.xml");
                if (plans != null)
                    answer.include(plans);
                else
                    answer.add("Plans", null);
                return answer;
            }
            case "app_rest/ListBannersMetadata": {
                session(p);
                Answer answer = new Answer(0);
                Element banners = load("Banners.xml");
                for (Node banner = banners == null ? null : banners.getFirstChild(); banner != null;
                        banner = banner.getNextSibling())
                    if (banner instanceof Element)
                        answer.include((Element) banner);
                return answer;
            }
            default:
                if (!PURCHASES.contains(service))
                    return null;
                state.add("RefusedPurchase", "service", service, "time", now(), LmsState.TEXT, p.toString());
                state.save();
                throw new Refusal(103, "purchase refused: this server grants no licences");
        }
    }

    private Answer authenticate(Map<String, String> p) throws Exception {
        Map<String, String> account;
        String token = p.get("fb_token");
        if (token != null) {
            if (!token.startsWith("fb-") || token.length() == 3)
                throw new Refusal(2, "not a Facebook token");
            String facebookId = token.substring(3);
            account = state.find("Account", "facebookId", facebookId);
            if (account == null) {
                Map<String, String> current = liveAccount(p.get("session_id"));
                if (current != null && "true".equals(current.get("guest")) && current.get("facebookId") == null)
                    account = current; // a guest signs in with Facebook: the guest account becomes it
                else
                    account = state.add("Account", "id", nextAccountId(), "created", now());
                account.put("name", "facebook-" + facebookId);
                account.put("password", UUID.randomUUID().toString());
                account.put("guest", "false");
                account.put("facebookId", facebookId);
                account.remove("email");
            }
        } else {
            account = state.find("Account", "name", p.get("user_name"));
            if (account == null || !account.get("password").equals(p.get("password")))
                throw new Refusal(2, "user name and password do not match");
        }
        long now = System.currentTimeMillis();
        String key = UUID.randomUUID().toString().replace("-", "");
        Map<String, String> session = state.add("Session", "id", UUID.randomUUID().toString().replace("-", ""),
                "account", account.get("id"), "expires", String.valueOf(now + sessionMillis), "key", key);
        Answer answer = new Answer(0);
        answer.add("SessionID", session.get("id"));
        answer.add("Username", account.get("name"));
        answer.add("Vendor", p.get("vendor_id"));
        answer.add("UnitsMetadataVersion", metadataVersion());
        answer.add("RemoteResourceKey", key);
        answer.add("RemoteResourceSignature", sha256(key));
        answer.add("LicenseSignature", licenceSignature(account));
        answer.add("SupportedLanguages", languages());
        answer.add("CurrentServerUtcTime", UTC_TIME.format(Instant.ofEpochMilli(now)));
        answer.add("LmsSessionExpirationDate", UTC_TIME.format(Instant.ofEpochMilli(now + sessionMillis)));
        return saved(answer);
    }

    private Answer register(Map<String, String> p) throws Exception {
        String name = p.get("user_name"), password = p.get("password"), email = p.get("email");
        if (isEmpty(name) || isEmpty(password))
            throw new Refusal(-1, "user_name and password are required");
        Map<String, String> account = state.find("Account", "name", name);
        if (account != null) {
            if (!account.get("password").equals(password))
                throw new Refusal(4, "an account with this user name exists");
            return credentials(1, account); // exists, and these are its credentials
        }
        account = state.add("Account", "id", nextAccountId(), "name", name, "password", password, "email", email,
                "guest", String.valueOf(name.equals(password) && name.equals(email)),
                "marketingId", p.get("marketing_id"), "created", now());
        return saved(credentials(0, account));
    }

    private Answer changeCredentials(Map<String, String> account, String name, String password) throws Exception {
        if (isEmpty(name) || isEmpty(password))
            throw new Refusal(-1, "new_user_name and new_password are required");
        Map<String, String> other = state.find("Account", "name", name);
        if (other != null && other != account) {
            if (!other.get("password").equals(password))
                throw new Refusal(4, "an account with this user name exists");
            return credentials(1, other); // the user signs in to an account of theirs
        }
        account.put("name", name);
        account.put("password", password);
        account.put("guest", "false");
        if (name.contains("@"))
            account.put("email", name);
        return saved(credentials(0, account));
    }

    private Answer forgotCredentials(String email) throws Exception {
        for (Map<String, String> account : state.all("Account"))
            if (!isEmpty(email) && !"true".equals(account.get("guest"))
                    && (email.equalsIgnoreCase(account.get("email")) || email.equalsIgnoreCase(account.get("name")))) {
                state.add("Mail", "to", email, "subject", "Your account", "time", now(), LmsState.TEXT,
                        "User name: " + account.get("name") + "\nPassword: " + account.get("password"));
                return saved(new Answer(0));
            }
        throw new Refusal(2, "no account with the e-mail address " + email);
    }

    private static Answer credentials(int code, Map<String, String> account) {
        Answer answer = new Answer(code);
        answer.add("Username", account.get("name"));
        answer.add("Password", account.get("password"));
        return answer;
    }

    /** The account of a live session; refuses an unknown (12) or expired (18) session. */
    private Map<String, String> session(Map<String, String> p) throws Refusal {
        Map<String, String> session = state.find("Session", "id", p.get("session_id"));
        if (session == null)
            throw new Refusal(12, "unknown session");
        if (Long.parseLong(session.get("expires")) <= System.currentTimeMillis())
            throw new Refusal(18, "session expired");
        return state.find("Account", "id", session.get("account"));
    }

    private Map<String, String> liveAccount(String sessionId) {
        try {
            return isEmpty(sessionId) ? null : session(Map.of("session_id", sessionId));
        } catch (Refusal refusal) {
            return null;
        }
    }

    private Answer saved(Answer answer) throws Exception {
        state.save();
        return answer;
    }

    private String nextAccountId() {
        return String.valueOf(state.all("Account").size() + 1);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** The signature of the account's licence, which is always the same empty, expired one. */
    private static String licenceSignature(Map<String, String> account) throws Exception {
        return sha256("licence;account=" + account.get("id") + ";units=;categories=;expired");
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** Changes whenever the catalogue files change; "0" (the app's "none yet") without them. */
    private String metadataVersion() throws IOException {
        CRC32 crc = new CRC32();
        boolean any = false;
        for (String name : new String[] {"UnitsMetadata.xml", "Shop.xml"}) {
            File file = new File(dataDir, name);
            if (file.isFile()) {
                crc.update(Files.readAllBytes(file.toPath()));
                any = true;
            }
        }
        return any ? Long.toHexString(crc.getValue()) : "0";
    }

    /** The languages that data/strings holds unit strings in (strings/<unit>/Strings-<iso>.xml), else English. */
    private String languages() {
        TreeSet<String> languages = new TreeSet<>();
        File[] units = new File(dataDir, "strings").listFiles(File::isDirectory);
        for (File unit : units == null ? new File[0] : units)
            for (String name : unit.list())
                if (name.startsWith("Strings-") && name.endsWith(".xml"))
                    languages.add(name.substring("Strings-".length(), name.length() - ".xml".length()));
        return languages.isEmpty() ? "en" : String.join(",", languages);
    }

    private boolean isFree(long unitId) throws Exception {
        Element metadata = load("UnitsMetadata.xml");
        NodeList units = metadata == null ? null : metadata.getElementsByTagName("UnitMetadata");
        for (int i = 0; units != null && i < units.getLength(); i++) {
            Element unit = (Element) units.item(i);
            if (unit.getAttribute("unitId").equals(String.valueOf(unitId)) && "true".equalsIgnoreCase(unit.getAttribute("isFree")))
                return true;
        }
        return false;
    }

    /** A free unit's folder as a zip built now, or null. */
    private byte[] unitZip(String name) throws Exception {
        if (!name.matches("\\d{1,18}\\.zip"))
            return null;
        long unitId = Long.parseLong(name.substring(0, name.length() - 4));
        File folder = new File(dataDir, "units/" + unitId);
        if (!folder.isDirectory() || !isFree(unitId))
            return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, folder, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                Files.copy(file.toPath(), zip);
                zip.closeEntry();
            }
        }
    }

    /** The file's bytes if it is a file inside the folder, else null. */
    private static byte[] readInside(File file, File folder) throws IOException {
        boolean inside = file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
        return inside && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    /** A data file's root element without blank text and comments, or null without the file. */
    private Element load(String name) throws Exception {
        File file = new File(dataDir, name);
        if (!file.isFile())
            return null;
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        strip(root);
        return root;
    }

    private static void strip(Node node) {
        for (Node child = node.getFirstChild(); child != null; ) {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.COMMENT_NODE
                    || child.getNodeType() == Node.TEXT_NODE && child.getTextContent().isBlank())
                node.removeChild(child);
            else
                strip(child);
            child = next;
        }
    }

    /** Query parameters, and form fields of a form POST (the app sends both kinds). */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        List<String> pairs = new ArrayList<>();
        String query = exchange.getRequestURI().getRawQuery();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (query != null)
            pairs.addAll(Arrays.asList(query.split("&")));
        if (type != null && type.startsWith("application/x-www-form-urlencoded"))
            pairs.addAll(Arrays.asList(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")));
        for (String pair : pairs) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty())
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /** Sends the body, or 404 without one for null. */
    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    /** An answer: <Result><ResultCode>code</ResultCode>...</Result>, in plain (no-namespace) XML. */
    static final class Answer {
        private final Document doc;
        Answer(int resultCode) {
            try {
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            doc.appendChild(doc.createElement("Result"));
            add("ResultCode", resultCode);
        }

        /** Adds an element with the text (none for null) to the result. */
        Item add(String name, Object text) {
            Element element = doc.createElement(name);
            if (text != null)
                element.setTextContent(String.valueOf(text));
            doc.getDocumentElement().appendChild(element);
            return new Item(element);
        }

        void include(Element data) {
            doc.getDocumentElement().appendChild(doc.importNode(data, true));
        }

        /**
         * The XML on one line: the app reads answers line by line and drops the line breaks, so
         * those in texts go as character references.
         */
        byte[] bytes() throws Exception {
            Transformer out = TransformerFactory.newInstance().newTransformer();
            out.setOutputProperty(OutputKeys.INDENT, "no");
            java.io.StringWriter text = new java.io.StringWriter();
            out.transform(new DOMSource(doc), new StreamResult(text));
            return text.toString().replace("\r", "&#13;").replace("\n", "&#10;").getBytes(StandardCharsets.UTF_8);
        }

        final class Item {
            final Element element;

            Item(Element element) {
                this.element = element;
            }

            Item attr(String name, Object value) {
                element.setAttribute(name, String.valueOf(value));
                return this;
            }

            Item child(String name) {
                return new Item((Element) element.appendChild(doc.createElement(name)));
            }
        }
    }
}
