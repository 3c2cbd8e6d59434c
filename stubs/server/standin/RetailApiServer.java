/*
 * Stand-in retail API server, for runs and tests on loopback only. It replaces the Amazon Product
 * Advertising API 5 (SearchItems), the eBay OAuth token and Browse item_summary/search APIs and the
 * Walmart Affiliate product v2 items/search APIs. It answers from its own catalogue file
 * (stubs/server/catalogue.json), checks the credentials the app sends (Amazon SigV4 with the keys of
 * res/xml/defaults.xml, eBay client id/secret of res/xml/defaults.xml and the Bearer tokens it issued,
 * Walmart's RSA signature against the public half of the stand-in key in WalmartAuth) and serves
 * plain placeholder PNGs as product images.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Started in-process with {@link #start()} on a free loopback port, on daemon threads that end with
 * the JVM; callers point the system property {@code retail.api.base} at {@link #getBase()}. The
 * catalogue and the defaults XML are read relative to the working directory (the project root).
 */
public final class RetailApiServer {
    /** The host the Amazon requests are signed for; the URL rewrite sends them here instead. */
    private static final String AMAZON_HOST = "webservices.amazon.com";
    private static final String WALMART_CONSUMER_ID = "standin-consumer-0001";
    private static final String WALMART_KEY_VERSION = "1";
    /** Public half (Base64 X.509) of the stand-in RSA key whose private half is in WalmartAuth. */
    private static final String WALMART_PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuacfTLgMjINJRgUp6muXlr2pnnK+bmaT2M/JTO5S3hHien0wGHY7"
            + "ITe56tQfIyrj4aldDXy1fSFt3eHSARHsZ24/Sn0o6FPO/tIVid2HQ/daxo5coA3m4HVcVaIP9YZv5e2qewvej2LK5oJh4Hk3"
            + "P97Nkw0/TILTJn/zCaYxGiYZ+y6uxlhxXZM3NEnspQJ5A3zHilNhIu9iCSCwWrHFRcevmimSzgs3kuSIyqDwLI37F784WgxG"
            + "ope2l1HcM9OG7aL7A1Owdo1F/nXJ//nvqDC+2dmscqN/XOiP2tWdi64hBoxEifGHZAD+sRAbRh5szbyrxzNhTA1YT0z9fCNo"
            + "4QIDAQAB";
    private static final Pattern AWS_AUTHORIZATION = Pattern.compile(
            "AWS4-HMAC-SHA256 Credential=([^/]+)/(\\d{8})/([^/]+)/([^/]+)/aws4_request,"
                    + " ?SignedHeaders=([^,]+), ?Signature=([0-9a-f]{64})");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final String base;
    private final List<Product> products;
    private final Map<String, String> defaults;
    private final PublicKey walmartPublicKey;
    private final Set<String> ebayTokens = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    /** One catalogue entry, as in catalogue.json. */
    private static final class Product {
        String title;
        String upc;
        double price;
        String currency;
        String image;
        String colour;
        String amazonUrl;
        String ebayUrl;
        String walmartUrl;
    }

    private static final class Catalogue {
        List<Product> products;
    }

    private RetailApiServer(HttpServer httpServer, List<Product> products, Map<String, String> defaults,
            PublicKey walmartPublicKey) {
        this.base = "http://127.0.0.1:" + httpServer.getAddress().getPort();
        this.products = products;
        this.defaults = defaults;
        this.walmartPublicKey = walmartPublicKey;
    }

    /** Reads the catalogue and the defaults, and starts the server on a free loopback port. */
    public static RetailApiServer start() throws IOException {
        List<Product> products = readCatalogue(
                Path.of("stubs/server/catalogue.json"));
        Map<String, String> defaults = readDefaults(
                Path.of("src/main/res/xml/defaults.xml"));
        PublicKey walmartPublicKey;
        try {
            walmartPublicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(WALMART_PUBLIC_KEY)));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "retail-api-standin");
            thread.setDaemon(true);
            return thread;
        });
        RetailApiServer server = new RetailApiServer(httpServer, products, defaults, walmartPublicKey);
        httpServer.createContext("/", server::handle);
        httpServer.setExecutor(executor);
        httpServer.start();
        return server;
    }

    /** "http://127.0.0.1:PORT" */
    public String getBase() {
        return base;
    }

    private static List<Product> readCatalogue(Path path) throws IOException {
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, Catalogue.class).products;
        }
    }

    /** The Remote Config defaults: entry elements, each with a key and a value. */
    private static Map<String, String> readDefaults(Path path) throws IOException {
        Map<String, String> defaults = new HashMap<>();
        try {
            NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(path.toFile()).getElementsByTagName("entry");
            for (int i = 0; i < entries.getLength(); i++) {
                Element entry = (Element) entries.item(i);
                NodeList key = entry.getElementsByTagName("key");
                NodeList value = entry.getElementsByTagName("value");
                if (key.getLength() > 0) {
                    defaults.put(key.item(0).getTextContent(),
                            value.getLength() > 0 ? value.item(0).getTextContent() : "");
                }
            }
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Cannot read " + path, e);
        }
        return defaults;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            switch (path) {
                case "/paapi5/searchitems" -> amazonSearchItems(exchange);
                case "/identity/v1/oauth2/token" -> ebayToken(exchange);
                case "/buy/browse/v1/item_summary/search" -> ebaySearch(exchange);
                case "/api-proxy/service/affil/product/v2/items",
                        "/api-proxy/service/affil/product/v2/search" -> walmart(exchange, path.endsWith("/items"));
                default -> {
                    if (path.startsWith("/images/") && path.endsWith(".png")) {
                        image(exchange, path.substring("/images/".length(), path.length() - ".png".length()));
                    } else {
                        sendJson(exchange, 404, map("error", "not_found", "message", "No such path: " + path));
                    }
                }
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            sendJson(exchange, 500, map("error", "internal_error", "message", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    // Amazon PA-API 5 SearchItems

    private void amazonSearchItems(HttpExchange exchange) throws IOException, GeneralSecurityException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String failure = checkAmazonSignature(exchange, body);
        if (failure != null) {
            String message = failure.equals("UnrecognizedClient")
                    ? "The Access Key ID or security token included in the request is invalid."
                    : "The request has not been correctly signed. Please check your signature.";
            sendJson(exchange, 401, map("__type", "com.amazon.paapi5#" + failure + "Exception",
                    "Errors", List.of(map("Code", failure, "Message", message))));
            return;
        }
        JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        String keywords = request.has("Keywords") ? request.get("Keywords").getAsString() : "";
        List<Product> found = search(keywords);
        if (found.isEmpty()) {
            sendJson(exchange, 404, map("__type", "com.amazon.paapi5#ResourceNotFoundException",
                    "Errors", List.of(map("Code", "NoResults",
                            "Message", "No results found for your request."))));
            return;
        }
        // Only the first match is returned, though TotalResultCount reports every match. The real
        // SearchItems returns up to ItemCount items, ten by default.
        Product product = found.get(0);
        Map<String, Object> item = map(
                "ASIN", product.amazonUrl.substring(product.amazonUrl.lastIndexOf('/') + 1),
                "DetailPageURL", product.amazonUrl,
                "Images", map("Primary", map("Small", map("URL", imageUrl(product), "Height", 75, "Width", 75))),
                "ItemInfo", map("Title", map("DisplayValue", product.title, "Label", "Title", "Locale", "en_US")),
                "Offers", map("Listings", List.of(map("Price", map("Amount", product.price,
                        "Currency", product.currency, "DisplayAmount", displayAmount(product))))));
        sendJson(exchange, 200, map("SearchResult", map(
                "Items", List.of(item),
                "SearchURL", "https://www.amazon.com/s?k=" + URLEncoder.encode(keywords, StandardCharsets.UTF_8),
                "TotalResultCount", found.size())));
    }

    /**
     * Recomputes the AWS Signature V4 of the request from the headers it names as signed. Returns
     * null when it matches, else the PA-API error code.
     */
    private String checkAmazonSignature(HttpExchange exchange, byte[] body) throws GeneralSecurityException {
        Headers headers = exchange.getRequestHeaders();
        String authorization = headers.getFirst("Authorization");
        String amzDate = headers.getFirst("X-Amz-Date");
        Matcher matcher = authorization == null ? null : AWS_AUTHORIZATION.matcher(authorization.trim());
        // Only the header shape, the access key id and the signature are checked here. The real
        // PA-API also rejects a request whose X-Amz-Date is too far from its clock, or whose
        // credential date differs from the day in X-Amz-Date.
        if (matcher == null || !matcher.matches() || amzDate == null) {
            return "InvalidSignature";
        }
        if (!matcher.group(1).equals(defaults.get("akid"))) {
            return "UnrecognizedClient";
        }
        String date = matcher.group(2);
        String region = matcher.group(3);
        String service = matcher.group(4);
        String signedHeaders = matcher.group(5);
        StringBuilder canonicalHeaders = new StringBuilder();
        for (String name : signedHeaders.split(";")) {
            List<String> values = headers.get(name);
            // The host line is always canonicalised as webservices.amazon.com, whatever Host
            // header arrived on loopback. The real service signs over the Host it receives.
            if (name.equals("host")) {
                values = List.of(AMAZON_HOST);
            } else if (values == null) {
                return "InvalidSignature";
            }
            // Values are only trimmed at both ends. Real SigV4 canonicalisation also collapses
            // runs of spaces inside a value, so such a header would verify differently here.
            canonicalHeaders.append(name).append(':').append(String.join(",", values).trim()).append('\n');
        }
        // The canonical query string line is always empty here, unlike real SigV4, which puts the
        // sorted, encoded query parameters there. A request signed with a query string would fail
        // this check.
        String canonicalRequest = exchange.getRequestMethod() + "\n" + exchange.getRequestURI().getRawPath()
                + "\n\n" + canonicalHeaders + "\n" + signedHeaders + "\n" + hex(sha256(body));
        String scope = date + "/" + region + "/" + service + "/aws4_request";
        String stringToSign = "AWS4-HMAC-SHA256\n" + amzDate.trim() + "\n" + scope + "\n"
                + hex(sha256(canonicalRequest.getBytes(StandardCharsets.UTF_8)));
        byte[] key = ("AWS4" + defaults.get("s")).getBytes(StandardCharsets.UTF_8);
        for (String part : new String[] {date, region, service, "aws4_request"}) {
            key = hmacSha256(key, part);
        }
        String expected = hex(hmacSha256(key, stringToSign));
        boolean valid = MessageDigest.isEqual(expected.getBytes(StandardCharsets.US_ASCII),
                matcher.group(6).getBytes(StandardCharsets.US_ASCII));
        return valid ? null : "InvalidSignature";
    }

    // eBay OAuth token and Browse search

    private void ebayToken(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = parameters(exchange.getRequestURI().getRawQuery());
        parameters.putAll(parameters(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String credentials = null;
        if (authorization != null && authorization.startsWith("Basic ")) {
            try {
                credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                        StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // not Base64: the check below fails
            }
        }
        if (!(defaults.get("e") + ":" + defaults.get("c")).equals(credentials)) {
            sendJson(exchange, 401, map("error", "invalid_client",
                    "error_description", "client authentication failed"));
            return;
        }
        if (!"client_credentials".equals(parameters.get("grant_type"))) {
            sendJson(exchange, 400, map("error", "unsupported_grant_type",
                    "error_description", "grant type in request is not supported by the authorization server"));
            return;
        }
        byte[] tokenBytes = new byte[24];
        random.nextBytes(tokenBytes);
        String token = "v^1.1#i^1#standin#" + hex(tokenBytes);
        // Issued tokens stay valid for the life of the process because nothing removes them. The
        // response still claims 7200 seconds, the lifetime eBay gives application tokens.
        ebayTokens.add(token);
        sendJson(exchange, 200, map("access_token", token, "expires_in", 7200,
                "token_type", "Application Access Token"));
    }

    private void ebaySearch(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")
                || !ebayTokens.contains(authorization.substring(7).trim())) {
            sendJson(exchange, 401, map("errors", List.of(map("errorId", 1001, "domain", "OAuth",
                    "category", "REQUEST", "message", "Invalid access token",
                    "longMessage", "Invalid access token. Check the value of the Authorization HTTP request header."))));
            return;
        }
        List<Product> found = search(parameters(exchange.getRequestURI().getRawQuery()).getOrDefault("q", ""));
        if (found.isEmpty()) {
            sendJson(exchange, 200, map("total", 0, "limit", 1, "offset", 0));
            return;
        }
        Product product = found.get(0);
        Map<String, Object> image = map("imageUrl", imageUrl(product));
        String itemId = product.ebayUrl.substring(product.ebayUrl.lastIndexOf('/') + 1);
        // limit and offset are fixed at 1 and 0, and at most one summary is returned. The real
        // Browse search honours the limit and offset query parameters.
        sendJson(exchange, 200, map("total", found.size(), "limit", 1, "offset", 0,
                "itemSummaries", List.of(map(
                        "itemId", "v1|" + itemId + "|0",
                        "title", product.title,
                        "image", image,
                        "thumbnailImages", List.of(image),
                        "price", map("value", String.format(Locale.ROOT, "%.2f", product.price),
                                "currency", product.currency),
                        "condition", "New",
                        "itemWebUrl", product.ebayUrl,
                        "itemAffiliateWebUrl", product.ebayUrl + "?mkevt=1&mkcid=1"))));
    }

    // Walmart Affiliate product v2 items (UPC) and search

    private void walmart(HttpExchange exchange, boolean byUpc) throws IOException {
        if (!checkWalmartSignature(exchange.getRequestHeaders())) {
            sendJson(exchange, 401, map("errors", List.of(map("code", 401,
                    "message", "Could not authenticate in-request, auth signature: Signature verification failed"))));
            return;
        }
        Map<String, String> parameters = parameters(exchange.getRequestURI().getRawQuery());
        List<Product> found = new ArrayList<>();
        if (byUpc) {
            for (Product product : products) {
                if (product.upc.equals(parameters.get("upc"))) {
                    found.add(product);
                }
            }
        } else {
            found = search(parameters.getOrDefault("query", ""));
        }
        List<Object> items = new ArrayList<>();
        if (!found.isEmpty()) {
            Product product = found.get(0);
            items.add(map(
                    "itemId", Long.parseLong(product.walmartUrl.substring(product.walmartUrl.lastIndexOf('/') + 1)),
                    "name", product.title,
                    "salePrice", product.price,
                    "upc", product.upc,
                    "thumbnailImage", imageUrl(product),
                    "mediumImage", imageUrl(product),
                    "largeImage", imageUrl(product),
                    "productUrl", product.walmartUrl,
                    "productTrackingUrl", product.walmartUrl + "?affp1=standin",
                    "stock", "Available",
                    "availableOnline", true));
        }
        if (byUpc) {
            if (items.isEmpty()) {
                sendJson(exchange, 404, map("errors", List.of(map("code", 4003,
                        "message", "No product found for upc " + parameters.get("upc")))));
            } else {
                sendJson(exchange, 200, map("items", items));
            }
        } else {
            sendJson(exchange, 200, map("query", parameters.getOrDefault("query", ""), "sort", "relevance",
                    "responseGroup", "base", "totalResults", found.size(), "start", 1,
                    "numItems", items.size(), "items", items));
        }
    }

    /** Verifies WM_SEC.AUTH_SIGNATURE over "consumerId\ntimestamp\nkeyVersion\n", as WalmartAuth signs. */
    private boolean checkWalmartSignature(Headers headers) {
        String consumerId = headers.getFirst("WM_CONSUMER.ID");
        String timestamp = headers.getFirst("WM_CONSUMER.INTIMESTAMP");
        String keyVersion = headers.getFirst("WM_SEC.KEY_VERSION");
        String signature = headers.getFirst("WM_SEC.AUTH_SIGNATURE");
        if (!WALMART_CONSUMER_ID.equals(consumerId) || !WALMART_KEY_VERSION.equals(keyVersion)
                || timestamp == null || signature == null) {
            return false;
        }
        String signedText = consumerId.trim() + "\n" + timestamp.trim() + "\n" + keyVersion.trim() + "\n";
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(walmartPublicKey);
            verifier.update(signedText.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signature.trim()));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    // Placeholder images

    private void image(HttpExchange exchange, String name) throws IOException {
        for (Product product : products) {
            if (product.image.equals(name)) {
                // Each image is a solid 120 by 120 square in the product's colour, drawn again on
                // every request, in place of the product photos the real services return.
                int rgb = Integer.parseInt(product.colour.substring(1), 16);
                BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
                int[] pixels = new int[120 * 120];
                Arrays.fill(pixels, rgb);
                image.setRGB(0, 0, 120, 120, pixels, 0, 120);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(exchange, 200, "image/png", png.toByteArray());
                return;
            }
        }
        sendJson(exchange, 404, map("error", "not_found", "message", "No such image: " + name));
    }

    // Helpers

    /** Products whose title holds every word of the query (case-insensitive), or whose UPC is the query. */
    private List<Product> search(String query) {
        // Matching is word containment over titles plus an exact UPC match, with no ranking, so
        // results keep catalogue order. The real search APIs rank by relevance.
        List<String> words = words(query);
        List<Product> found = new ArrayList<>();
        for (Product product : products) {
            if (product.upc.equals(query.trim())
                    || (!words.isEmpty() && words(product.title).containsAll(words))) {
                found.add(product);
            }
        }
        return found;
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    private String imageUrl(Product product) {
        return base + "/images/" + product.image + ".png";
    }

    private static String displayAmount(Product product) {
        String amount = String.format(Locale.ROOT, "%.2f", product.price);
        return product.currency.equals("USD") ? "$" + amount : amount + " " + product.currency;
    }

    /** Decoded name=value pairs of a query string or form body. */
    private static Map<String, String> parameters(String encoded) {
        Map<String, String> parameters = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    parameters.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return parameters;
    }

    /** An ordered JSON object from alternating names and values. */
    private static Map<String, Object> map(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    private static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json;charset=UTF-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] sha256(byte[] data) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static byte[] hmacSha256(byte[] key, String data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }
}
