/*
 * Prepares an Android project for JVM tests. It clears the generated folders under target, then
 * unpacks each AAR of the compile, runtime and test scopes and extracts its jars into classes or
 * test-classes. For the two non-test scopes it also merges each library's application children
 * into the app manifest, copies its assets and adds its res folder to the aapt command. The merged
 * manifest must be written before aapt starts, since -M reads that file. A properties file then
 * points the tests at the manifest, assets and resource apk.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
 * to target/aars, puts their classes on the class paths, merges the manifests and the assets,
 * runs Debian's aapt for R and the resource apk, and writes Robolectric's test_config.properties.
 * Usage: java tools/AndroidBuild.java <project dir> <framework-res.apk>
 */
public class AndroidBuild {

    /**
     * Attributes in this namespace are removed by cleaned.
     */
    static final String TOOLS_NS = "http://schemas.android.com/tools";
    /**
     * Used by merge to read android:name when matching elements.
     */
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * Expects args[0] as the project folder and args[1] as the framework apk that aapt gets
     * through -I.
     */
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path unpacked = target.resolve("aar-unpacked");
        Path assets = target.resolve("merged-assets");
        Path gen = target.resolve("generated-sources/aapt");
        Path manifest = target.resolve("AndroidManifest.xml");
        Path apk = target.resolve("resources.ap_");
        // Clears output from earlier runs, so files from a removed AAR don't linger; the classes
        // folders are not cleared.
        deleteTree(unpacked);
        deleteTree(assets);
        deleteTree(gen);
        Files.createDirectories(gen);
        // The app's assets go in first; library copies use REPLACE_EXISTING, so a library asset
        // with the same relative path replaces the app's.
        copyTree(base.resolve("src/main/assets"), assets);

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Needed for getAttributeNS and getNamespaceURI in merge and cleaned to see the android
        // and tools namespaces.
        factory.setNamespaceAware(true);
        Document app = factory.newDocumentBuilder().parse(base.resolve("src/main/AndroidManifest.xml").toFile());
        Element application = (Element) app.getElementsByTagName("application").item(0);
        String appPackage = app.getDocumentElement().getAttribute("package");

        // --auto-add-overlay lets the library res folders added below bring in new resources; -m
        // makes package folders under the -J output for R.java.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", args[1], "-S", base.resolve("src/main/res").toString(),
                "-A", assets.toString(), "-m", "-J", gen.toString(), "-F", apk.toString()));
        List<String> extraPackages = new ArrayList<>();

        for (String scope : new String[]{"compile", "runtime", "test"}) {
            // Compile and runtime classes go to classes, test classes to test-classes.
            Path classes = target.resolve(scope.equals("test") ? "test-classes" : "classes");
            for (Path aar : listAars(target.resolve("aars").resolve(scope))) {
                // One folder per AAR file name, such as target/aar-unpacked/runtime/foo.aar, keeps
                // the libraries apart.
                Path dir = unpacked.resolve(scope).resolve(aar.getFileName().toString());
                unzip(aar, dir);
                for (Path jar : jarsOf(dir)) {
                    unzip(jar, classes);
                }
                // Test-scope AARs give only classes; their manifest, assets and res are not used.
                if (scope.equals("test")) {
                    continue;
                }
                Document lib = factory.newDocumentBuilder().parse(dir.resolve("AndroidManifest.xml").toFile());
                Node libApplication = lib.getElementsByTagName("application").item(0);
                // A library manifest without an application element adds nothing.
                for (Node child = libApplication == null ? null : libApplication.getFirstChild();
                     child != null; child = child.getNextSibling()) {
                    if (child instanceof Element) {
                        // importNode copies the node into the app document, which appendChild in
                        // merge requires; cleaned then rewrites placeholders in the copy.
                        merge(application, (Element) cleaned(app.importNode(child, true), appPackage));
                    }
                }
                copyTree(dir.resolve("assets"), assets);
                if (Files.isDirectory(dir.resolve("res"))) {
                    command.add("-S");
                    command.add(dir.resolve("res").toString());
                }
                Path rTxt = dir.resolve("R.txt");
                // Only libraries with a non-empty R.txt get an R class under their own package.
                if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                    extraPackages.add(lib.getDocumentElement().getAttribute("package"));
                }
            }
        }
        // The default transformer writes the DOM as is to the file that -M names.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(app),
                new StreamResult(manifest.toFile()));

        command.add("--extra-packages");
        // Packages are joined with colons, such as "com.a:com.b"; with none, an empty string is
        // passed.
        command.add(String.join(":", extraPackages));
        // inheritIO sends aapt's output to the build log, and a non-zero exit stops the build.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // Placed under test-classes, so it is on the test class path as
        // com/android/tools/test_config.properties.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + appPackage + "\n");
    }

    /** Adds the element, or its children to an element of the same tag and android:name. */
    static void merge(Element application, Element element) {
        // An element without android:name yields "", so it matches the first element of the same
        // tag that also lacks one. For example, a library activity X with an intent-filter, when
        // the app already has activity X, moves only the intent-filter; the library's attributes
        // on X are dropped.
        String name = element.getAttributeNS(ANDROID_NS, "name");
        for (Node n = application.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(element.getNodeName())
                    && ((Element) n).getAttributeNS(ANDROID_NS, "name").equals(name)) {
                // appendChild moves the node, so getFirstChild returns the next one on each pass.
                while (element.getFirstChild() != null) {
                    n.appendChild(element.getFirstChild());
                }
                return;
            }
        }
        application.appendChild(element);
    }

    /** Fills in ${applicationId} and drops the tools: attributes, which aapt does not know. */
    static Node cleaned(Node node, String appPackage) {
        if (node instanceof Element) {
            NamedNodeMap attributes = node.getAttributes();
            // Runs backwards because removing an attribute shifts the indexes of this live map.
            for (int i = attributes.getLength() - 1; i >= 0; i--) {
                Attr attr = (Attr) attributes.item(i);
                if (TOOLS_NS.equals(attr.getNamespaceURI())) {
                    ((Element) node).removeAttributeNode(attr);
                } else {
                    // For example, "${applicationId}.provider" with package com.example becomes
                    // "com.example.provider".
                    attr.setValue(attr.getValue().replace("${applicationId}", appPackage));
                }
            }
            // Recursion rewrites only elements; text and other nodes pass through unchanged.
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                cleaned(child, appPackage);
            }
        }
        return node;
    }

    static List<Path> listAars(Path scopeDir) throws IOException {
        if (!Files.isDirectory(scopeDir)) {
            // A missing scope folder, when no AAR of that scope was copied, gives an empty list.
            return List.of();
        }
        try (Stream<Path> files = Files.walk(scopeDir)) {
            // Sorted for a stable order; a later AAR's classes overwrite those of an earlier one
            // with the same name.
            return files.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
    }

    static List<Path> jarsOf(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        // classes.jar is unzipped first, so a same-named class from a libs jar overwrites it.
        if (Files.exists(dir.resolve("classes.jar"))) {
            jars.add(dir.resolve("classes.jar"));
        }
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                libs.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
        }
        return jars;
    }

    /** Unzips all but META-INF and module-info, which would clash between the jars. */
    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipFile file = new ZipFile(zip.toFile())) {
            for (ZipEntry entry : Collections.list(file.entries())) {
                String name = entry.getName();
                if (entry.isDirectory() || name.startsWith("META-INF/") || name.endsWith("module-info.class")) {
                    continue;
                }
                // Entries whose normalized path falls outside dest are skipped.
                Path out = dest.resolve(name).normalize();
                if (!out.startsWith(dest)) {
                    continue;
                }
                // Parents are created here because directory entries are skipped above.
                Files.createDirectories(out.getParent());
                try (InputStream in = file.getInputStream(entry)) {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk gives a folder before its contents, so each folder exists before files
            // are copied into it.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path out = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(out);
                } else {
                    Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> files = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each folder is empty when
            // deleted; failed deletes are ignored.
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}
