/*
 * Stand-in for the MoneyGate SOAP gateway server, which can't be had here. It listens on
 * 127.0.0.1 (the port is its first argument) and answers from one sample data file
 * (stubs/gateway/data/gateway.xml, or the second argument):
 *   POST (SOAP)  MG_Ping, MG_Login, MG_GetElenco, MG_GetCalendario
 *   POST /otp    code=... -> <data>HEX</data>, the otp element encrypted with RC4 as hex
 *   GET  /file   a file of the data folder (the resource icons)
 * Run: java -cp target/test-classes stubserver.GatewayServer 8080
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GatewayServer {

    private final HttpServer server;
    private final File dataFolder;
    private final Element data;
    private final Set<String> tags = new HashSet<String>();

    public GatewayServer(int port, File dataFile) throws Exception {
        dataFolder = dataFile.getParentFile();
        data = parse(Files.readAllBytes(dataFile.toPath())).getDocumentElement();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        GatewayServer gw = new GatewayServer(Integer.parseInt(args[0]),
                new File(args.length > 1 ? args[1] : "stubs/gateway/data/gateway.xml"));
        System.out.println("MoneyGate stand-in on " + gw.getAddress());
    }

    /** The address that the app saves for this gateway, e.g. http://127.0.0.1:8080/ */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        byte[] reply;
        String type = "text/xml; charset=utf-8";
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (exchange.getRequestMethod().equals("GET")) {
                File file = new File(dataFolder, new File(path).getName());
                if (file.isFile() && !file.getName().endsWith(".xml")) {
                    reply = Files.readAllBytes(file.toPath());
                    type = Files.probeContentType(file.toPath());
                } else {
                    reply = new byte[0];
                    status = 404;
                }
            } else if (path.equals("/otp")) {
                reply = otp(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            } else {
                reply = soap(body).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            reply = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                    + "<faultcode>soap:Server</faultcode><faultstring>" + String.valueOf(e).replace("&", "&amp;").replace("<", "&lt;")
                    + "</faultstring></soap:Fault></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            status = 500;
        }
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private String otp(String form) throws Exception {
        String code = "";
        for (String pair : form.split("&")) {
            if (pair.startsWith("code=")) {
                code = URLDecoder.decode(pair.substring(5), "UTF-8");
            }
        }
        String hex = "";
        for (Element otp : children(data, "otp")) {
            if (otp.getAttribute("code").equalsIgnoreCase(code)) {
                String address = otp.getAttribute("otpAddress").isEmpty() ? getAddress() : otp.getAttribute("otpAddress");
                String xml = "<otp><otpName>" + otp.getAttribute("otpName") + "</otpName><otpAddress>" + address
                        + "</otpAddress><otpSiteKey>" + otp.getAttribute("otpSiteKey") + "</otpSiteKey></otp>";
                Cipher rc4 = Cipher.getInstance("ARCFOUR");
                rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(data.getAttribute("rc4Key").getBytes(StandardCharsets.US_ASCII), "ARCFOUR"));
                StringBuilder sb = new StringBuilder();
                for (byte b : rc4.doFinal(xml.getBytes(StandardCharsets.US_ASCII))) {
                    sb.append(String.format("%02X", b));
                }
                hex = sb.toString();
            }
        }
        return "<data>" + hex + "</data>";
    }

    private String soap(byte[] body) throws Exception {
        Element method = firstChild(firstChild(parse(body).getDocumentElement(), "Body"), null);
        Map<String, String> parms = new HashMap<String, String>();
        for (Element p : children(method, null)) {
            parms.put(p.getLocalName(), p.getTextContent());
        }
        String name = method.getLocalName();
        Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element result = out.createElement(name + "Result");
        if (name.equals("MG_Ping")) {
            add(result, data.getAttribute("siteKey").equals(parms.get("SiteKey")) ? "PING" : "ERRORE",
                    data.getAttribute("siteKey").equals(parms.get("SiteKey")) ? "OK" : "SiteKey non valida");
        } else if (name.equals("MG_Login")) {
            login(result, parms);
        } else if (!tags.contains(parms.get("tag"))) {
            add(result, "ERRORE", "Sessione non valida");
        } else if (name.equals("MG_GetElenco") || name.equals("MG_GetCalendario")) {
            list(result, parms, name.equals("MG_GetElenco"));
        } else {
            add(result, "ERRORE", "Metodo sconosciuto: " + name);
        }
        Element envelope = out.createElementNS("http://schemas.xmlsoap.org/soap/envelope/", "soap:Envelope");
        Element response = out.createElement(name + "Response");
        out.appendChild(envelope).appendChild(out.createElementNS(envelope.getNamespaceURI(), "soap:Body")).appendChild(response).appendChild(result);
        StringWriter sw = new StringWriter();
        javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        t.transform(new DOMSource(out), new StreamResult(sw));
        return sw.toString();
    }

    private void login(Element result, Map<String, String> parms) {
        boolean ok = data.getAttribute("siteKey").equals(parms.get("SiteKey"));
        boolean user = false;
        for (Element u : children(data, "user")) {
            user |= u.getAttribute("name").equals(parms.get("Username")) && u.getAttribute("pin").equals(parms.get("Password"));
        }
        if (!ok || !user) {
            add(result, "ERRORE", ok ? "Utente o PIN errati" : "SiteKey non valida");
            return;
        }
        String tag = UUID.randomUUID().toString();
        tags.add(tag);
        Element login = add(result, "LOGIN", null);
        add(login, "tag", tag);
        add(login, "mainURL", absolute(data.getAttribute("mainURL")));
        add(login, "mainTitle", data.getAttribute("mainTitle"));
        Element smartcages = (Element) result.getOwnerDocument().importNode(firstChild(data, "smartcages"), true);
        NodeList urls = smartcages.getElementsByTagName("url");
        for (int i = 0; i < urls.getLength(); i++) {
            if (!urls.item(i).getTextContent().isEmpty()) {
                urls.item(i).setTextContent(absolute(urls.item(i).getTextContent()));
            }
        }
        result.appendChild(smartcages);
        Element resources = add(result, "resources", null);
        for (Element r : children(data, "resource")) {
            resources.appendChild(result.getOwnerDocument().importNode(r, true));
        }
    }

    /** The records of a scenario; for a list, filtered and ordered as filtersAndOrder asks. */
    private void list(Element result, Map<String, String> parms, boolean elenco) throws Exception {
        Element list = null;
        for (Element l : children(data, "list")) {
            if (l.getAttribute("smartcage").equals(parms.get("smartCageCode")) && l.getAttribute("scenario").equals(parms.get("scenarioCode"))) {
                list = l;
            }
        }
        if (list == null) {
            add(result, "ERRORE", "Scenario sconosciuto: " + parms.get("scenarioCode"));
            return;
        }
        List<Element> records = children(list, "r");
        String fo = parms.get("filtersAndOrder");
        Element applied = parse(("<fo>" + (elenco && fo != null ? fo : "") + "</fo>").getBytes(StandardCharsets.UTF_8)).getDocumentElement();
        Map<String, List<String>> selected = new HashMap<String, List<String>>();
        for (Element tr : descendants(applied, "TR")) {
            String text = tr.getTextContent().toLowerCase();
            records.removeIf(r -> !r.getTextContent().toLowerCase().contains(text));
        }
        for (Element fa : descendants(applied, "FA")) {
            List<String> values = Arrays.asList(text(fa, "VA").split(", "));
            int field = Integer.parseInt(text(fa, "CA"));
            records.removeIf(r -> !values.contains(fields(r)[field]));
            selected.put("filter" + text(fa, "CA"), values);
        }
        for (Element oa : descendants(applied, "OA")) {
            int field = Integer.parseInt(text(oa, "CA"));
            Comparator<Element> byField = Comparator.comparing(r -> fields(r)[field]);
            records.sort(text(oa, "VA").equals("desc") ? byField.reversed() : byField);
            selected.put("order" + text(oa, "CA"), Arrays.asList(text(oa, "VA")));
        }
        Element recs = add(result, "records", null);
        for (Element r : records) {
            recs.appendChild(result.getOwnerDocument().importNode(r, true));
        }
        if (elenco) {
            Element filters = add(result, "filters", null);
            for (Element section : children(list, null)) {
                if (!section.getTagName().equals("r")) {
                    Element copy = (Element) filters.appendChild(result.getOwnerDocument().importNode(section, true));
                    List<String> values = selected.get(section.getTagName() + section.getAttribute("field"));
                    for (Element option : children(copy, "option")) {
                        if (values != null && values.contains(option.getAttribute("code"))) {
                            option.setAttribute("selected", "true");
                        }
                    }
                }
            }
        }
    }

    private String absolute(String url) {
        return url.contains("://") ? url : getAddress() + url;
    }

    private static String[] fields(Element record) {
        return record.getTextContent().split("\\|");
    }

    private static String text(Element parent, String name) {
        return descendants(parent, name).isEmpty() ? "" : descendants(parent, name).get(0).getTextContent();
    }

    private static Element add(Element parent, String name, String text) {
        Element child = parent.getOwnerDocument().createElement(name);
        if (text != null) {
            child.setTextContent(text);
        }
        return (Element) parent.appendChild(child);
    }

    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static Element firstChild(Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The child elements with this local name, or all of them for null. */
    private static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
                found.add((Element) n);
            }
        }
        return found;
    }

    private static List<Element> descendants(Element parent, String name) {
        List<Element> found = new ArrayList<Element>();
        NodeList list = parent.getElementsByTagNameNS("*", name);
        for (int i = 0; i < list.getLength(); i++) {
            found.add((Element) list.item(i));
        }
        return found;
    }
}
