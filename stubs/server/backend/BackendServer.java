/*
 * Stand-in for the app's backend server, which can't be had here. It answers every call that the
 * app makes (APIService, the captcha images, the static pages) from what the app sends, keeping its
 * state in memory: users and their login sessions, businesses, products, ads, images, managers,
 * contact messages, invoices and build requests. The SMS gateway's stand-in is the console: codes
 * are printed there and can be read in-process by tests (smsCode). The licence check (CheckApp2)
 * always refuses; invoices stay unpaid unless a test marks one paid (markPaid); no APK is built.
 *
 * Standalone: mvn -q test-compile exec:java -Dexec.mainClass=backend.BackendServer -Dexec.classpathScope=test
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

public final class BackendServer {
    private static final Gson GSON = new Gson();
    private static final int PAGE_SIZE = 10;
    private static BackendServer running;

    private final SecureRandom random = new SecureRandom();
    private final KeyPair keyPair;
    private final Path imageDir;
    private final Path errorLog;
    private final JsonObject attributes;
    private final JsonObject prices;
    private HttpServer http;
    private URI address;

    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, JsonObject> companyByToken = new HashMap<>();
    private final Map<Integer, JsonObject> companies = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> products = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> ads = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> images = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> managers = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> invoices = new LinkedHashMap<>();
    private final List<JsonObject> contactMessages = new ArrayList<>();
    private final List<JsonObject> buildRequests = new ArrayList<>();
    private int nextId = 1;

    /** A user, known by mobile number, with the random number of its last login. */
    private static final class User {
        final String mobile;
        String randomNumber;
        final List<String> challenges = new ArrayList<>();

        User(String mobile) {
            this.mobile = mobile;
        }
    }

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private BackendServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
        imageDir = Files.createTempDirectory("backend-images");
        errorLog = imageDir.resolve("errors.log");
        attributes = readJson("attributes.json");
        prices = readJson("services.json");
    }

    private static JsonObject readJson(String name) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(
                BackendServer.class.getResourceAsStream(name), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    /** Starts the server once per JVM on the host and port of the given address. */
    public static synchronized BackendServer start(String domain) throws Exception {
        if (running == null) {
            System.setProperty("java.awt.headless", "true");
            BackendServer server = new BackendServer();
            server.address = URI.create(domain);
            server.setReachable(true);
            running = server;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        String domain = args.length > 0 ? args[0] : domainFromResources();
        start(domain);
        System.out.println("Stand-in server listening on " + domain);
    }

    private static String domainFromResources() throws IOException {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"domain\"[^>]*>([^<]+)<").matcher(strings);
        return m.find() ? m.group(1).trim() : "http://localhost:8089";
    }

    /** Opens or closes the listening socket, keeping the state: a test's way to cut the network. */
    public synchronized void setReachable(boolean reachable) throws IOException {
        if (reachable && http == null) {
            http = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
            http.createContext("/", this::handle);
            http.setExecutor(Executors.newFixedThreadPool(4));
            http.start();
        } else if (!reachable && http != null) {
            http.stop(0);
            http = null;
        }
    }

    // ------------------------------------------------------------------ for tests

    /** The last SMS code sent to the mobile number, as the SMS gateway would deliver it. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The digits of the last captcha drawn for the key (a mobile number or "nouser"). */
    public synchronized String captcha(String key) {
        return captchas.get(key);
    }

    /** The bank's confirmation, which only a test may give. */
    public synchronized void markPaid(int invoiceId) {
        invoices.get(invoiceId).addProperty("Paid", true);
    }

    public synchronized List<JsonObject> contactMessages() {
        return new ArrayList<>(contactMessages);
    }

    public synchronized List<JsonObject> buildRequests() {
        return new ArrayList<>(buildRequests);
    }

    public synchronized List<JsonObject> invoices() {
        return new ArrayList<>(invoices.values());
    }

    public String errorLog() throws IOException {
        return errorLog.toFile().exists() ? new String(Files.readAllBytes(errorLog), StandardCharsets.UTF_8) : "";
    }

    /** Adds a business for a user as the app's company form would, answering its token. */
    public synchronized String addCompany(String mobile, Map<String, String> fields) {
        JsonObject company = newCompany(user(mobile));
        fields.forEach(company::addProperty);
        return company.get("CompanyID").getAsString() + "|" + tokenOf(company);
    }

    /** Adds a product, ad, image or manager ("Products", "Ads", "Image", "Manager") for a business. */
    public synchronized int addItem(String kind, String companyToken, Map<String, String> fields) {
        JsonObject company = companyByToken.get(companyToken);
        Map<String, Multipart.Part> parts = new HashMap<>();
        fields.forEach((k, v) -> parts.put(k, new Multipart.Part(null, v.getBytes(StandardCharsets.UTF_8))));
        JsonObject item = kind.equals("Ads") ? saveAd(new JsonObject(), parts, company.get("UserID").getAsString())
                : saveItem(kind, new JsonObject(), parts, company);
        return item.get(idKey(kind)).getAsInt();
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            synchronized (this) {
                reply = route(exchange);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().add("Content-Type", reply.contentType);
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Reply json(Object value) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String body) {
        String page = "<html dir=\"rtl\" lang=\"fa\"><head><meta charset=\"UTF-8\"/></head><body>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply status(int code) {
        return new Reply(code, "text/plain", new byte[0]);
    }

    private Reply route(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String[] s = path.substring(1).split("/");
        byte[] body = Multipart.readAll(exchange.getRequestBody());
        Map<String, Multipart.Part> parts = Multipart.parse(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        String token = exchange.getRequestHeaders().getFirst("Token");
        String challenge = exchange.getRequestHeaders().getFirst("Challenge");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());

        if (path.startsWith("/images/")) {
            File file = imageDir.resolve(s[s.length - 1]).toFile();
            return file.isFile() ? new Reply(200, "image/jpeg", Files.readAllBytes(file.toPath())) : status(404);
        }
        switch (path) {
            case "/appterms.html":
                return html("<h3>باید ها و نباید ها</h3><p>محتوای کسب و کار باید واقعی و قانونی باشد.</p>");
            case "/aboutapp.html":
                return html("<h3>درباره اپلیکیشن</h3><p>با این اپلیکیشن صفحه کسب و کار خود را بسازید.</p>");
            case "/appscore.aspx":
                return invoicePage(query);
            default:
                break;
        }
        if (s.length < 3 || !s[0].equals("api")) {
            return status(404);
        }
        String area = s[1] + "/" + s[2] + (s.length > 3 ? "/" + s[3] : "");
        String last = s[s.length - 1];
        switch (area) {
            case "fa/user/captcha":
                return captchaImage(s[4]);
            case "fa/user/SendSmsLoginCaptcha":
                return json(sendSms(text(parts, "mobile"), text(parts, "captcha")));
            case "fa/user/GetPublicKey":
                return json(publicKeyXml());
            case "fa/user/Login2":
                return json(login(text(parts, "mobile"), text(parts, "rn"), text(parts, "value")));
            case "fa/user/Challenge":
                return challenge(token);
            case "fa/user/getCompanyList":
                return companyList(token, s.length > 4 ? Integer.parseInt(s[4]) : null);
            case "fa/user/getCategoryID": {
                JsonObject company = companyByToken.get(token);
                return company == null ? status(401) : json(Integer.parseInt(company.get("CategoryID").getAsString()));
            }
            case "fa/user/ContactForm":
                return json(contactForm(parts));
            case "fa/products/GetCategoryAtt":
                return categoryAttributes(token, s[5], Integer.parseInt(s[6]));
            case "fa/novin/GetAdDetails": {
                JsonObject ad = ads.get(Integer.parseInt(s[4]));
                return ad == null ? status(404) : json(ad);
            }
            case "fa/novin/GetCompanyDetails2":
                return companyPage(Integer.parseInt(s[4]));
            case "fa/novin/SearchProduct":
                return json(search(products.values(), s));
            case "fa/novin/SearchCompany":
                return json(search(companies.values(), s));
            case "fa/novin/SearchAd":
                return json(search(ads.values(), s));
            case "fa/novin/GetWebsite_Details":
                return websiteDetails(Integer.parseInt(last));
            case "fa/app/CheckApp2":
                return licence();
            case "fa/app/SaveError":
                Files.write(errorLog, (new String(body, StandardCharsets.UTF_8) + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return status(200);
            case "fa/app/CreateApp":
                return createApp(token, challenge, parts, s[1]);
            case "fa/Payment/getservice": {
                JsonObject price = new JsonObject();
                price.add("ServicePrice", prices.get(last));
                return prices.has(last) ? json(price) : status(404);
            }
            case "fa/Payment/Invoices":
                return invoice(token, challenge, Integer.parseInt(last), parts);
            case "admin/fa/Company":
                return company(method, token, challenge, parts);
            case "admin/fa/Ads":
                return adsAdmin(method, token, challenge, parts, s.length > 4 ? Integer.parseInt(last) : -1);
            case "admin/fa/Products":
            case "admin/fa/Manager":
            case "admin/fa/Image":
                return itemsAdmin(s[3], method, token, challenge, parts, s.length > 4 ? last : null);
            default:
                return status(404);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static String text(Map<String, Multipart.Part> parts, String name) {
        Multipart.Part part = parts.get(name);
        return part == null ? "" : part.text();
    }

    // ------------------------------------------------------------------ login

    private User user(String mobile) {
        return users.computeIfAbsent(mobile, User::new);
    }

    /** The user behind a login token or a business token. */
    private User owner(String token) {
        if (token == null) {
            return null;
        }
        if (sessions.containsKey(token)) {
            return sessions.get(token);
        }
        JsonObject company = companyByToken.get(token);
        return company == null ? null : users.get(company.get("UserID").getAsString());
    }

    private Reply captchaImage(String key) throws IOException {
        String digits = String.valueOf(10000 + random.nextInt(90000));
        captchas.put(key, digits);
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < 6; i++) {
            g.drawLine(random.nextInt(120), random.nextInt(40), random.nextInt(120), random.nextInt(40));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        for (int i = 0; i < digits.length(); i++) {
            g.drawString(String.valueOf(digits.charAt(i)), 10 + i * 21, 28 + random.nextInt(6) - 3);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }

    private String sendSms(String mobile, String captcha) {
        String expected = captchas.get(mobile);
        if (mobile.isEmpty() || expected == null || !expected.equals(captcha)) {
            return "1";
        }
        captchas.remove(mobile);
        String code = String.valueOf(1000 + random.nextInt(9000));
        smsCodes.put(mobile, code);
        System.out.println("[SMS to " + mobile + "] code: " + code);
        return "0";
    }

    private String publicKeyXml() {
        RSAPublicKey key = (RSAPublicKey) keyPair.getPublic();
        return "<RSAKeyValue><Modulus>" + unsigned(key.getModulus()) + "</Modulus><Exponent>"
                + unsigned(key.getPublicExponent()) + "</Exponent></RSAKeyValue>";
    }

    private static String unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        if (bytes.length > 1 && bytes[0] == 0) {
            bytes = java.util.Arrays.copyOfRange(bytes, 1, bytes.length);
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    private String login(String mobile, String code, String value) throws Exception {
        String expected = smsCodes.get(mobile);
        if (expected == null || !expected.equals(code)) {
            return "0";
        }
        smsCodes.remove(mobile);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        User user = user(mobile);
        user.randomNumber = new String(cipher.doFinal(Base64.getDecoder().decode(value.trim())), StandardCharsets.UTF_8);
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user);
        return token;
    }

    private Reply challenge(String token) {
        User user = owner(token);
        if (user == null) {
            return status(401);
        }
        String challenge = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        user.challenges.add(challenge);
        return json(challenge);
    }

    /** A write is allowed when its Challenge header is MD5(challenge + RandomNumber) of one given out. */
    private boolean signed(User user, String header) throws Exception {
        if (user == null || header == null || user.randomNumber == null) {
            return false;
        }
        for (String challenge : user.challenges) {
            if (md5(challenge + user.randomNumber).equals(header)) {
                user.challenges.remove(challenge);
                return true;
            }
        }
        return false;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private Reply companyList(String token, Integer onlyId) {
        User user = sessions.get(token);
        if (user == null) {
            return status(401);
        }
        JsonArray list = new JsonArray();
        for (JsonObject company : companies.values()) {
            int id = company.get("CompanyID").getAsInt();
            if (company.get("UserID").getAsString().equals(user.mobile) && (onlyId == null || onlyId == id)) {
                JsonObject account = new JsonObject();
                account.addProperty("Id", id);
                account.addProperty("Token", tokenOf(company));
                account.addProperty("Title", company.get("CompanyName").getAsString());
                account.addProperty("RandomId", company.get("RandomNumber").getAsInt());
                list.add(account);
            }
        }
        return json(list);
    }

    private String tokenOf(JsonObject company) {
        for (Map.Entry<String, JsonObject> entry : companyByToken.entrySet()) {
            if (entry.getValue() == company) {
                return entry.getKey();
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ businesses

    private JsonObject newCompany(User user) {
        JsonObject company = new JsonObject();
        int id = nextId++;
        company.addProperty("CompanyID", String.valueOf(id));
        company.addProperty("GenerationID", String.valueOf(id));
        company.addProperty("RandomNumber", String.valueOf(10 + random.nextInt(90)));
        company.addProperty("UserID", user.mobile);
        company.addProperty("IsApproved", "true");
        company.addProperty("CompanyName", "");
        for (String key : new String[]{"MainCategoryID", "CategoryID", "SubCategoryID", "StateID", "CountyID", "IndustryID"}) {
            company.addProperty(key, "-1");
        }
        companies.put(id, company);
        companyByToken.put(UUID.randomUUID().toString().replace("-", ""), company);
        return company;
    }

    private Reply company(String method, String token, String challenge, Map<String, Multipart.Part> parts) throws Exception {
        if (method.equals("GET")) {
            JsonObject company = companyByToken.get(token);
            return company == null ? status(401) : json(company);
        }
        boolean insert = method.equals("POST");
        User user = insert ? sessions.get(token) : owner(token);
        if (!signed(user, challenge)) {
            return json(insert ? (Object) "0" : (Object) 0);
        }
        JsonObject company = insert ? newCompany(user) : companyByToken.get(token);
        if (company == null) {
            return json(6);
        }
        copyFields(company, parts, "ImageUrl");
        if (parts.containsKey("ImageUrl")) {
            company.addProperty("ImageUrl", storeImage(parts.get("ImageUrl")));
        }
        return insert ? json(company.get("CompanyID").getAsString() + "|" + tokenOf(company)) : json(3);
    }

    private static void copyFields(JsonObject target, Map<String, Multipart.Part> parts, String fileField) {
        for (Map.Entry<String, Multipart.Part> part : parts.entrySet()) {
            if (!part.getKey().equals(fileField) && part.getValue().fileName == null) {
                target.addProperty(part.getKey(), part.getValue().text());
            }
        }
    }

    private String storeImage(Multipart.Part part) throws IOException {
        String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
        Files.write(imageDir.resolve(name), part.content);
        return name;
    }

    private Reply companyPage(int id) {
        JsonObject company = companies.get(id);
        if (company == null) {
            return status(404);
        }
        String generation = company.get("GenerationID").getAsString();
        JsonObject page = new JsonObject();
        page.add("Company", company);
        page.add("Products", ofCompany(products.values(), generation));
        page.add("Images", ofCompany(images.values(), generation));
        page.add("Managers", ofCompany(managers.values(), generation));
        return json(page.toString());
    }

    private static JsonArray ofCompany(Iterable<JsonObject> items, String generation) {
        JsonArray list = new JsonArray();
        for (JsonObject item : items) {
            if (generation.equals(item.get("GenerationID").getAsString())) {
                list.add(item);
            }
        }
        return list;
    }

    private Reply websiteDetails(int id) {
        JsonObject company = companies.get(id);
        if (company == null) {
            return status(404);
        }
        JsonObject details = new JsonObject();
        details.addProperty("ID", String.valueOf(id));
        details.addProperty("WebsiteName", string(company, "CompanyName"));
        details.addProperty("Title", string(company, "Title"));
        details.addProperty("Tel", string(company, "Tel"));
        details.addProperty("Email", string(company, "Email"));
        details.addProperty("Address", string(company, "Address"));
        details.addProperty("AboutUs", "<h3>" + string(company, "CompanyName") + "</h3><p>" + string(company, "Description") + "</p>");
        return json(details);
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    // ------------------------------------------------------------------ products, images, managers

    private static String idKey(String kind) {
        switch (kind) {
            case "Products":
                return "ProductID";
            case "Ads":
                return "AdID";
            case "Image":
                return "ImageID";
            default:
                return "PersonID";
        }
    }

    private Map<Integer, JsonObject> table(String kind) {
        switch (kind) {
            case "Products":
                return products;
            case "Image":
                return images;
            default:
                return managers;
        }
    }

    private Reply itemsAdmin(String kind, String method, String token, String challenge,
                             Map<String, Multipart.Part> parts, String last) throws Exception {
        JsonObject company = companyByToken.get(token);
        if (company == null) {
            return method.equals("DELETE") ? json(0) : status(401);
        }
        Map<Integer, JsonObject> table = table(kind);
        String generation = company.get("GenerationID").getAsString();
        if (method.equals("GET")) {
            JsonArray list = ofCompany(table.values(), generation);
            if (kind.equals("Image")) {
                JsonArray gallery = new JsonArray();
                for (JsonElement image : list) {
                    if (image.getAsJsonObject().get("GalleryID").getAsString().equals(last)) {
                        gallery.add(image);
                    }
                }
                list = gallery;
            }
            return json(list);
        }
        boolean isDelete = method.equals("DELETE");
        if (!signed(owner(token), challenge)) {
            return isDelete ? json(0) : status(401);
        }
        if (method.equals("POST") && last != null) {
            return status(404);
        }
        JsonObject item = method.equals("POST") ? new JsonObject() : table.get(Integer.parseInt(last));
        if (item == null || (item.has("GenerationID") && !item.get("GenerationID").getAsString().equals(generation))) {
            return isDelete ? json(6) : status(404);
        }
        if (isDelete) {
            table.remove(item.get(idKey(kind)).getAsInt());
            return json(3);
        }
        saveItem(kind, item, parts, company);
        if (parts.containsKey("uploaded_file")) {
            item.addProperty(kind.equals("Products") ? "ProudctImageUrl" : "ImageUrl", storeImage(parts.get("uploaded_file")));
        }
        return json(item);
    }

    private JsonObject saveItem(String kind, JsonObject item, Map<String, Multipart.Part> parts, JsonObject company) {
        if (!item.has(idKey(kind))) {
            int id = nextId++;
            if (kind.equals("Image")) {
                item.addProperty(idKey(kind), id);
            } else {
                item.addProperty(idKey(kind), String.valueOf(id));
            }
            item.addProperty("GenerationID", company.get("GenerationID").getAsString());
            item.addProperty("RandomNumber", String.valueOf(10 + random.nextInt(90)));
            table(kind).put(id, item);
        }
        List<String> chosen = new ArrayList<>();
        for (Map.Entry<String, Multipart.Part> part : parts.entrySet()) {
            if (part.getKey().startsWith("dropdown-")) {
                chosen.add(part.getValue().text());
            } else if (part.getValue().fileName == null) {
                item.addProperty(part.getKey(), part.getValue().text());
            }
        }
        if (kind.equals("Image")) {
            item.addProperty("GalleryID", Integer.parseInt(text(parts, "GalleryID").isEmpty()
                    ? item.get("GalleryID").getAsString() : text(parts, "GalleryID")));
            item.addProperty("Priority", 0);
        } else if (kind.equals("Products")) {
            for (String key : new String[]{"MainCategoryID", "CategoryID", "StateID", "CountyID", "IndustryID"}) {
                item.addProperty(key, string(company, key));
            }
            item.addProperty("ParentRandomID", string(company, "RandomNumber"));
            String price = string(item, "Price");
            if (!price.matches("[0-9]+")) {
                item.addProperty("PriceText", price);
                item.addProperty("Price", "0");
            }
            if (parts.containsKey("ProductName")) {
                JsonArray values = new JsonArray();
                StringBuilder shown = new StringBuilder();
                for (String value : chosen) {
                    String[] fields = value.split(",");
                    values.add(fields[2]);
                    shown.append(shown.length() == 0 ? "" : "_").append(fields[1]).append(" : ").append(fields[3]);
                }
                item.add("Values", values);
                item.addProperty("Attribute", shown.toString());
            }
        }
        return item;
    }

    private Reply categoryAttributes(String token, String subCategory, int productId) {
        if (companyByToken.get(token) == null) {
            return status(401);
        }
        JsonObject product = products.get(productId);
        JsonArray chosen = product != null && product.has("Values") ? product.getAsJsonArray("Values") : new JsonArray();
        JsonArray list = new JsonArray();
        JsonArray catalog = attributes.has(subCategory) ? attributes.getAsJsonArray(subCategory) : new JsonArray();
        for (JsonElement attribute : catalog) {
            JsonObject a = attribute.getAsJsonObject();
            for (JsonElement value : a.getAsJsonArray("Values")) {
                JsonObject v = value.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.add("AttributeID", a.get("AttributeID"));
                row.add("AttributeName", a.get("AttributeName"));
                row.add("ValueID", v.get("ValueID"));
                row.add("ValueName", v.get("ValueName"));
                row.addProperty("Seleted", chosen.contains(v.get("ValueID")));
                list.add(row);
            }
        }
        return json(list);
    }

    // ------------------------------------------------------------------ ads

    private Reply adsAdmin(String method, String token, String challenge, Map<String, Multipart.Part> parts, int id) throws Exception {
        User user = sessions.get(token);
        if (user == null) {
            return method.equals("DELETE") ? json(0) : status(401);
        }
        if (method.equals("GET")) {
            JsonArray list = new JsonArray();
            ads.values().stream().filter(ad -> ad.get("UserID").getAsString().equals(user.mobile)).forEach(list::add);
            return json(list);
        }
        boolean isDelete = method.equals("DELETE");
        if (!signed(user, challenge)) {
            return isDelete ? json(0) : status(401);
        }
        JsonObject ad = id == -1 ? new JsonObject() : ads.get(id);
        if (ad == null || (ad.has("UserID") && !ad.get("UserID").getAsString().equals(user.mobile))) {
            return isDelete ? json(6) : status(404);
        }
        if (isDelete) {
            ads.remove(id);
            return json(3);
        }
        saveAd(ad, parts, user.mobile);
        if (parts.containsKey("ImageUrl")) {
            ad.addProperty("imageurl", storeImage(parts.get("ImageUrl")));
        }
        return json(ad);
    }

    private JsonObject saveAd(JsonObject ad, Map<String, Multipart.Part> parts, String mobile) {
        if (!ad.has("AdID")) {
            int id = nextId++;
            ad.addProperty("AdID", String.valueOf(id));
            ad.addProperty("UserID", mobile);
            ad.addProperty("RandomNumber", String.valueOf(10 + random.nextInt(90)));
            ad.addProperty("score", "0");
            ad.addProperty("isapproved", "true");
            ads.put(id, ad);
        }
        for (Map.Entry<String, Multipart.Part> part : parts.entrySet()) {
            if (part.getValue().fileName == null) {
                String key = part.getKey();
                ad.addProperty(key.equals("Title") ? "title" : key, part.getValue().text());
            }
        }
        return ad;
    }

    // ------------------------------------------------------------------ public search

    /** Path: …/{main}/{category}/{sub}/{province}/{city}/{industry}/{page}/{text}; -1 matches all. */
    private static JsonArray search(Iterable<JsonObject> items, String[] s) {
        String[][] filters = {
                {s[4], "MainCategoryID"}, {s[5], "CategoryID"}, {s[6], "SubCategoryID"},
                {s[7], "StateID", "StatesID"}, {s[8], "CountyID"}, {s[9], "IndustryID"}};
        int page = Math.max(1, Integer.parseInt(s[10]));
        String text = s.length > 11 ? s[11].trim() : "";
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : items) {
            boolean match = true;
            for (String[] filter : filters) {
                String value = string(item, filter[1]);
                if (filter.length > 2 && value.isEmpty()) {
                    value = string(item, filter[2]);
                }
                match &= filter[0].equals("-1") || filter[0].equals(value);
            }
            if (!text.isEmpty() && !text.equals("-1")) {
                String words = string(item, "CompanyName") + " " + string(item, "ProductName") + " " + string(item, "title")
                        + " " + string(item, "Title") + " " + string(item, "Description") + " " + string(item, "description");
                match &= words.contains(text);
            }
            if (match) {
                found.add(item);
            }
        }
        JsonArray list = new JsonArray();
        found.stream().skip((long) (page - 1) * PAGE_SIZE).limit(PAGE_SIZE).forEach(list::add);
        return list;
    }

    // ------------------------------------------------------------------ contact, licence, payment, build

    private String contactForm(Map<String, Multipart.Part> parts) {
        String expected = captchas.get("nouser");
        if (expected == null || !expected.equals(text(parts, "captcha"))) {
            return "عدد تصادفی نمایش داده شده را به صورت صحیح وارد نمایید.";
        }
        captchas.remove("nouser");
        JsonObject message = new JsonObject();
        for (String key : new String[]{"name", "email", "mobile", "subject", "description"}) {
            message.addProperty(key, text(parts, key));
        }
        contactMessages.add(message);
        return "پیام شما با موفقیت ارسال شد.";
    }

    private static Reply licence() {
        JsonObject config = new JsonObject();
        config.addProperty("IsApproved", "false");
        config.addProperty("EnableApplication", "false");
        config.addProperty("Description", "مجوز این اپلیکیشن تایید نشده است.");
        config.addProperty("ExpireDate", "");
        config.addProperty("DownloadLink", "");
        return json(config);
    }

    private Reply invoice(String token, String challenge, int id, Map<String, Multipart.Part> parts) throws Exception {
        JsonObject company = companyByToken.get(token);
        if (company == null || !signed(owner(token), challenge)) {
            return json("0");
        }
        String type = text(parts, "type");
        if (!prices.has(type) || (type.equals("ad") ? !ads.containsKey(id) : company.get("CompanyID").getAsInt() != id)) {
            return json("6");
        }
        int count = Math.max(1, Integer.parseInt(text(parts, "Count").isEmpty() ? "1" : text(parts, "Count")));
        long amount = Long.parseLong(prices.get(type).getAsString()) * count;
        int invoiceId = nextId++;
        JsonObject invoice = new JsonObject();
        invoice.addProperty("InvoiceID", invoiceId);
        invoice.addProperty("TargetID", id);
        invoice.addProperty("type", type);
        invoice.addProperty("Count", count);
        invoice.addProperty("Amount", amount);
        invoice.addProperty("PaymentType", text(parts, "PaymentType"));
        invoice.addProperty("fingerPrint", text(parts, "fingerPrint"));
        invoice.addProperty("Paid", false);
        invoices.put(invoiceId, invoice);
        Reply reply = json("فاکتور شماره " + invoiceId + " به مبلغ " + amount + " ریال صادر شد.");
        reply.headers.put("InvoiceID", String.valueOf(invoiceId));
        return reply;
    }

    private Reply invoicePage(Map<String, String> query) {
        JsonObject invoice = query.containsKey("InvoiceID") ? invoices.get(Integer.parseInt(query.get("InvoiceID"))) : null;
        if (invoice == null) {
            return html("<p>فاکتور یافت نشد.</p>");
        }
        boolean paid = invoice.get("Paid").getAsBoolean();
        return html("<p>فاکتور شماره " + invoice.get("InvoiceID").getAsInt() + " به مبلغ " + invoice.get("Amount").getAsLong()
                + " ریال</p><p>" + (paid ? "پرداخت شده" : "پرداخت نشده") + "</p>");
    }

    private Reply createApp(String token, String challenge, Map<String, Multipart.Part> parts, String language) throws Exception {
        if (!signed(owner(token), challenge)) {
            return json("0");
        }
        if (text(parts, "AppName").trim().isEmpty()) {
            return json("4");
        }
        JsonObject request = new JsonObject();
        request.addProperty("AppName", text(parts, "AppName"));
        request.addProperty("CompanyID", text(parts, "CompanyID"));
        request.addProperty("Language", language);
        request.addProperty("Icon", parts.values().stream().anyMatch(p -> p.fileName != null));
        buildRequests.add(request);
        return json("درخواست ساخت اپلیکیشن " + text(parts, "AppName") + " ثبت شد. پس از پرداخت، اپلیکیشن ساخته می شود.");
    }
}
