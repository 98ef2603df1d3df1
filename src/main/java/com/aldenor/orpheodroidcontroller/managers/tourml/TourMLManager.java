/*
 * Parses a TourML XML file into the Tour model and publishes it as the current tour, together with
 * an Application and the file's folder as the base for relative URIs. Stops, assets and
 * connections point at each other only by id, and each lookup resolves an id by scanning a list in
 * order and taking the first match. The three volatile fields are set only at the end of loadTour,
 * after the whole tour is built, so a reader on another thread never gets a half-built Tour
 * object. Missing inputs give null or an empty list rather than an exception.
 */
package com.aldenor.orpheodroidcontroller.managers.tourml;

import com.aldenor.orpheodroidmodel.tourml.Application;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Connection;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.PropertySet;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidutils.slideshow.Image;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Loads a TourML file, keeps the current tour and answers lookups on tours and stops.
 * Elements and attributes are read by local name, so namespace prefixes do not matter.
 */
public class TourMLManager {

    /**
     * One shared instance, so the current tour and base folder are the same for every caller.
     */
    private static final TourMLManager INSTANCE = new TourMLManager();
    /**
     * Matches a leading URI scheme: a letter, then letters, digits, "+", "." or "-", then ":".
     * Strings such as "http:..." or "file:..." match and are left unresolved.
     */
    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*:");

    /**
     * Volatile so that a tour loaded on one thread is seen by readers on other threads; all three
     * stay null until the first successful load.
     */
    private volatile Tour currentTour;
    private volatile Application currentApplication;
    private volatile File baseFolder;

    public static TourMLManager getInstance() {
        return INSTANCE;
    }

    /**
     * Parses a TourML file and makes it the current tour (and application).
     */
    public Tour loadTour(File file) throws IOException {
        // Namespace awareness makes getLocalName return names without their prefix, so "t:Stop"
        // and "Stop" both match "Stop".
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(file);
        } catch (ParserConfigurationException | SAXException e) {
            // Wrapping parser setup and parse errors in IOException leaves callers only one
            // checked exception to handle.
            throw new IOException("Invalid TourML file " + file, e);
        }
        Element root = document.getDocumentElement();
        // When the root is not a Tour, the first Tour element anywhere in the document, in any
        // namespace ("*"), is used instead.
        if (!"Tour".equals(localName(root))) {
            NodeList tours = document.getElementsByTagNameNS("*", "Tour");
            if (tours.getLength() == 0) {
                throw new IOException("No Tour element in " + file);
            }
            root = (Element) tours.item(0);
        }
        // Made absolute first so that a bare name such as "tour.xml" still has a parent folder
        // rather than null.
        File base = file.getAbsoluteFile().getParentFile();

        Tour tour = new Tour();
        tour.setId(attr(root, "id"));
        tour.setLang(attr(root, "lang"));
        Element metadata = child(root, "TourMetadata");
        // parsePropertySet returns an empty set for a null element, so the tour's property set is
        // never null after loading, even without TourMetadata.
        tour.setPropertySet(parsePropertySet(metadata == null ? null : child(metadata, "PropertySet")));
        for (Element e : children(root, "Stop")) {
            Stop stop = new Stop();
            stop.setId(attr(e, "id"));
            stop.setView(attr(e, "view"));
            Element title = child(e, "Title");
            stop.setTitle(title == null ? null : title.getTextContent().trim());
            stop.setPropertySet(parsePropertySet(child(e, "PropertySet")));
            // AssetRefs keep file order; getAssets and the stop downloads both follow this order.
            for (Element r : children(e, "AssetRef")) {
                AssetRef ref = new AssetRef();
                ref.setId(attr(r, "id"));
                ref.setUsage(attr(r, "usage"));
                stop.getAssetRefList().add(ref);
            }
            tour.getStopList().add(stop);
        }
        for (Element e : children(root, "Asset")) {
            Asset asset = new Asset();
            asset.setId(attr(e, "id"));
            for (Element s : children(e, "Source")) {
                Source source = new Source();
                // Sources are resolved at load time. For example, "media/a.mp3" in
                // /sdcard/tours/t.xml becomes "file:/sdcard/tours/media/a.mp3".
                source.setUri(resolve(attr(s, "uri"), base));
                asset.getSourceList().add(source);
            }
            asset.setPropertySet(parsePropertySet(child(e, "PropertySet")));
            tour.getAssetList().add(asset);
        }
        for (Element e : children(root, "Connection")) {
            Connection connection = new Connection();
            connection.setSrcId(attr(e, "srcId"));
            connection.setDestId(attr(e, "destId"));
            // A missing or non-numeric priority becomes 0.
            Integer priority = parseInt(attr(e, "priority"));
            connection.setPriority(priority == null ? 0 : priority);
            tour.getConnectionList().add(connection);
        }

        // The Application shares the tour's PropertySet object rather than a copy, so theme
        // lookups through either one read the same properties.
        Application application = new Application();
        application.setPropertySet(tour.getPropertySet());
        baseFolder = base;
        currentTour = tour;
        currentApplication = application;
        return tour;
    }

    /**
     * Resolves a relative URI against the current tour file's folder; absolute URIs are unchanged.
     */
    public String resolveUri(String uri) {
        // Uses the folder of the last loaded file. Before any load, the base is null and relative
        // URIs come back unchanged.
        return resolve(uri, baseFolder);
    }

    public Tour getCurrentTour() {
        return currentTour;
    }

    public Application getCurrentApplication() {
        return currentApplication;
    }

    /**
     * Returns the first stop with that id; later stops with the same id are never found.
     */
    public Stop getStopById(Tour tour, String id) {
        if (tour == null || id == null || tour.getStopList() == null) {
            return null;
        }
        for (Stop stop : tour.getStopList()) {
            if (id.equals(stop.getId())) {
                return stop;
            }
        }
        return null;
    }

    public String getProperty(Stop stop, String name) {
        return stop == null ? null : find(stop.getPropertySet(), name);
    }

    /**
     * The value of the first of the names that the stop has.
     */
    public String getProperty(Stop stop, List<String> names) {
        // The order of names sets the priority. With ["a", "b"] and a stop that has only "b", the
        // value of "b" is returned. Any non-null value ends the search.
        if (names == null) {
            return null;
        }
        for (String name : names) {
            String value = getProperty(stop, name);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Null when the property is missing or is not a decimal integer after trimming.
     */
    public Integer getIntProperty(Stop stop, String name) {
        return parseInt(getProperty(stop, name));
    }

    /**
     * True only for "true" in any letter case, with surrounding spaces ignored; every other value,
     * and a missing property, gives false.
     */
    public boolean isProperty(Stop stop, String name) {
        String value = getProperty(stop, name);
        return value != null && "true".equalsIgnoreCase(value.trim());
    }

    /**
     * Reads from the tour's metadata properties; ThemeManager's colours come through here.
     */
    public Integer getColorProperty(Tour tour, String name) {
        return tour == null ? null : parseColor(find(tour.getPropertySet(), name));
    }

    public Integer getColorProperty(Stop stop, String name) {
        return parseColor(getProperty(stop, name));
    }

    /**
     * The first asset the stop refers to with that usage.
     */
    public Asset getAsset(Tour tour, Stop stop, String usage) {
        // Null when no AssetRef of the stop has that usage and a known asset id.
        List<Asset> assets = getAssets(tour, stop, usage);
        return assets.isEmpty() ? null : assets.get(0);
    }

    /**
     * The assets the stop refers to with that usage, in the order of its AssetRefs.
     */
    public List<Asset> getAssets(Tour tour, Stop stop, String usage) {
        List<Asset> assets = new ArrayList<>();
        // Always returns a new list, never null.
        if (tour == null || stop == null || stop.getAssetRefList() == null) {
            return assets;
        }
        for (AssetRef ref : stop.getAssetRefList()) {
            // A null usage matches nothing. Refs whose id matches no asset are dropped, and a ref
            // listed twice adds its asset twice.
            if (usage != null && usage.equals(ref.getUsage())) {
                Asset asset = findAsset(tour, ref.getId());
                if (asset != null) {
                    assets.add(asset);
                }
            }
        }
        return assets;
    }

    /**
     * The first source of the first matching asset, or null when that asset has no sources.
     */
    public Source getSource(Tour tour, Stop stop, String usage) {
        Asset asset = getAsset(tour, stop, usage);
        if (asset == null || asset.getSourceList() == null || asset.getSourceList().isEmpty()) {
            return null;
        }
        return asset.getSourceList().get(0);
    }

    /**
     * One Image (without bitmap) per "image" asset of the stop.
     */
    public List<Image> getImages(Tour tour, Stop stop) {
        List<Image> images = new ArrayList<>();
        for (Asset asset : getAssets(tour, stop, "image")) {
            PropertySet set = asset.getPropertySet();
            Image image = new Image();
            image.id = asset.getId();
            // Without a timecode property the Image's timecode is left as is; a value that is not
            // a whole number gives -1.
            String timecode = find(set, "timecode");
            if (timecode != null) {
                try {
                    image.timecode = Long.parseLong(timecode.trim());
                } catch (NumberFormatException e) {
                    image.timecode = -1;
                }
            }
            image.title = find(set, "title");
            image.legend = find(set, "legend");
            image.copyright = find(set, "copyright");
            image.description = find(set, "description");
            images.add(image);
        }
        return images;
    }

    /**
     * The stops the stop's connections lead to, by priority.
     */
    public List<Stop> getNextStops(Tour tour, Stop stop) {
        List<Stop> stops = new ArrayList<>();
        // Returns an empty list when the stop has no id, since connections are matched on it.
        if (tour == null || stop == null || stop.getId() == null || tour.getConnectionList() == null) {
            return stops;
        }
        List<Connection> connections = new ArrayList<>();
        for (Connection connection : tour.getConnectionList()) {
            if (stop.getId().equals(connection.getSrcId())) {
                connections.add(connection);
            }
        }
        // Collections.sort is stable, so priorities 2, 0, 0 give the two 0 connections in file
        // order, then the 2.
        Collections.sort(connections, (a, b) -> Integer.compare(a.getPriority(), b.getPriority()));
        for (Connection connection : connections) {
            // Connections whose destination id names no stop are skipped.
            Stop next = getStopById(tour, connection.getDestId());
            if (next != null) {
                stops.add(next);
            }
        }
        return stops;
    }

    private static Asset findAsset(Tour tour, String id) {
        if (id == null || tour.getAssetList() == null) {
            return null;
        }
        for (Asset asset : tour.getAssetList()) {
            if (id.equals(asset.getId())) {
                return asset;
            }
        }
        return null;
    }

    /**
     * The first property with that name wins, and an exact, case-sensitive match is required.
     */
    private static String find(PropertySet set, String name) {
        if (set == null || set.getList() == null || name == null) {
            return null;
        }
        for (Property property : set.getList()) {
            if (name.equals(property.getName())) {
                return property.getProperty();
            }
        }
        return null;
    }

    /**
     * Trims first, so "12 " gives 12, while "1.5" or "" give null.
     */
    private static Integer parseInt(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Either failure is caught here: a value starting with "#" goes to Color.parseColor, which
     * throws IllegalArgumentException on a bad format, and anything else goes to Integer.parseInt,
     * whose NumberFormatException is a subclass of IllegalArgumentException.
     */
    private static Integer parseColor(String value) {
        if (value == null) {
            return null;
        }
        String text = value.trim();
        try {
            // "#FF0000" gives 0xFFFF0000, with alpha filled in as opaque. The decimal "16711680"
            // gives 0x00FF0000, which has alpha 0.
            return text.startsWith("#") ? android.graphics.Color.parseColor(text) : Integer.parseInt(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String resolve(String uri, File base) {
        // URIs with a scheme, and null, are returned unchanged.
        if (uri == null || SCHEME.matcher(uri).find()) {
            return uri;
        }
        File file = new File(uri);
        // A relative path with no base folder is returned as given. Otherwise it is joined to the
        // base folder.
        if (!file.isAbsolute()) {
            if (base == null) {
                return uri;
            }
            file = new File(base, uri);
        }
        // normalize removes "." and ".." segments. For example, "../img/a.png" with base /t/x
        // gives "file:/t/img/a.png".
        return file.toURI().normalize().toString();
    }

    private static PropertySet parsePropertySet(Element element) {
        PropertySet set = new PropertySet();
        if (element != null) {
            for (Element p : children(element, "Property")) {
                // The name is null when the Property has no name attribute. The value is the
                // element's text, trimmed.
                set.getList().add(new Property(attr(p, "name"), p.getTextContent().trim()));
            }
        }
        return set;
    }

    /**
     * getLocalName is null for nodes built without namespace support, so the full node name is
     * used then.
     */
    private static String localName(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    /**
     * Attributes are matched by local name, so "xml:lang" matches "lang". The first match in the
     * attribute map is used.
     */
    private static String attr(Element element, String name) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            if (name.equals(localName(attribute))) {
                return attribute.getNodeValue();
            }
        }
        return null;
    }

    private static Element child(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Only direct child elements are returned, in document order; deeper descendants are ignored.
     */
    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(n))) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
