// Build step run by Maven (exec-maven-plugin, generate-sources) in place of the Android Gradle plugin:
// 1. unpacks each AAR's classes.jar and libs/*.jar into target/classes (test scope: target/test-classes);
// 2. copies each AAR's res/ with the rewrites Debian's aapt v1 needs, and declares every @+id;
// 3. links a package named "android" that declares the framework resources newer than framework-res.apk;
// 4. links the app's resources with aapt into target/aapt/resources.ap_ and writes R.java from R.txt for
//    the app packages (every symbol) and for each AAR package (its own symbols, the app's values);
// 5. writes Robolectric's com/android/tools/test_config.properties.
// Arguments: the target directory, framework-res.apk, the app packages (comma separated).

import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Its only static fields are the compiled patterns below; everything else lives in main's locals,
 * and the helpers share nothing but the file system.
 */
public class AndroidBuild {
    /**
     * Captures the name after @+id/, which may hold letters, digits, underscores and dots;
     * android:id="@+id/title_bar" gives title_bar.
     */
    static final Pattern PLUS_ID = Pattern.compile("@\\+id/([\\w.]+)");
    /**
     * DOTALL and the lazy body let a macro span lines while each match still stops at its own
     * closing tag.
     */
    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL);
    /**
     * Matches each whole declare-styleable block lazily, so the attr rewrites below touch only
     * attrs inside styleables.
     */
    static final Pattern STYLEABLE = Pattern.compile("<declare-styleable.*?</declare-styleable>", Pattern.DOTALL);
    /**
     * Matches a dimen whose text ends in a percent sign, such as <dimen name="w">50%</dimen>.
     */
    static final Pattern DIMEN_PERCENT = Pattern.compile("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>");

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]).toAbsolutePath();
        Path frameworkRes = Paths.get(args[1]);
        // A value with no comma gives a one-element list; the first package is also the one
        // written for Robolectric at the end.
        List<String> appPackages = Arrays.asList(args[2].split(","));
        // The project directory is taken as target's parent, and src/main is resolved from it.
        Path base = target.getParent();
        Path aapt = target.resolve("aapt");
        Files.createDirectories(target.resolve("tmp"));

        // 1. and 2.: AAR classes and resources
        String androidAll = null;
        // Only non-test AARs add their res directory here, and these directories are linked after
        // the app's own.
        List<Path> aarRes = new ArrayList<>();
        // Keyed by manifest package and holding "type name" pairs; the TreeMap writes the library
        // R classes in package order, and two AARs with one package merge their symbols.
        Map<String, Set<String>> librarySymbols = new TreeMap<>();
        // Macro name to trimmed body; a later definition of the same name replaces an earlier one.
        Map<String, String> macros = new HashMap<>();
        Path aars = target.resolve("aar");
        // The rewrites below edit the copied resources in place, so each build starts again from
        // fresh copies, and resources of dropped AARs do not linger.
        deleteTree(aars);
        // Service files are merged by appending: start them afresh on each build.
        deleteTree(target.resolve("classes/META-INF/services"));
        deleteTree(target.resolve("test-classes/META-INF/services"));
        // Uses these fields of each ":"-separated line: 0 group, 1 artifact, 2 type,
        // second-to-last scope, last the file path; lines with fewer than six fields are skipped.
        for (String line : Files.readAllLines(target.resolve("dependencies.txt"))) {
            // A suffix is cut off, so "g:a:aar:1.0:compile:/r/a.aar -- x" becomes
            // "g:a:aar:1.0:compile:/r/a.aar".
            line = line.trim().replaceAll(" -- .*", "");
            String[] f = line.split(":");
            if (f.length < 6) continue;
            String path = f[f.length - 1], scope = f[f.length - 2];
            // The android-all entry has to be present, since step 3 builds a class loader from
            // this path.
            if (f[1].equals("android-all")) androidAll = path;
            if (!f[2].equals("aar")) continue;
            // Test-scope AARs put their classes into test-classes; their resources and symbols are
            // skipped below.
            Path classes = target.resolve(scope.equals("test") ? "test-classes" : "classes");
            // Each AAR is unpacked into its own group.artifact directory, so resources of
            // different AARs do not overwrite one another.
            Path dir = aars.resolve(f[0] + "." + f[1]);
            String pkg = null;
            Set<String> symbols = new HashSet<>();
            try (ZipFile zip = new ZipFile(path)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // classes.jar and every jar under libs/ are merged into the same output
                    // directory.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), classes);
                    } else if (n.startsWith("res/")) {
                        copy(zip.getInputStream(e), dir.resolve(n));
                    } else if (n.equals("R.txt")) {
                        for (String s : new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                            String[] w = s.trim().split(" ");
                            // An R.txt line such as "int string app_name 0x7f0e0001" gives "string
                            // app_name"; lines with fewer than three words are ignored.
                            if (w.length >= 3) symbols.add(w[1] + " " + w[2]);
                        }
                    } else if (n.equals("AndroidManifest.xml")) {
                        // The first package attribute in the manifest names the AAR's R class;
                        // without one the AAR gets no R class.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                        if (m.find()) pkg = m.group(1);
                    }
                }
            }
            if (pkg != null && !scope.equals("test")) librarySymbols.computeIfAbsent(pkg, k -> new HashSet<>()).addAll(symbols);
            if (Files.isDirectory(dir.resolve("res")) && !scope.equals("test")) {
                aarRes.add(dir.resolve("res"));
                for (Path p : files(dir.resolve("res"))) {
                    if (!p.toString().endsWith(".xml")) continue;
                    // Macros from every non-test AAR are gathered before any file is rewritten, so
                    // a macro defined in one AAR can be expanded in another.
                    Matcher m = MACRO.matcher(read(p));
                    while (m.find()) macros.put(m.group(1), m.group(2).trim());
                }
            }
        }

        // The rewrites aapt v1 needs, and every @+id declared in a values file of its own
        Set<String> ids = new TreeSet<>();
        List<Path> resDirs = new ArrayList<>();
        // The app's res must stay first: the identity check below relies on index 0, and aapt
        // gives earlier -S directories precedence.
        resDirs.add(base.resolve("src/main/res"));
        resDirs.addAll(aarRes);
        for (Path res : resDirs) {
            for (Path p : files(res)) {
                if (!p.toString().endsWith(".xml")) continue;
                String s = read(p), t = s;
                Matcher m = PLUS_ID.matcher(s);
                while (m.find()) ids.add(m.group(1));
                // The app's own files are only scanned for ids and are never rewritten; only the
                // AAR copies are edited.
                if (res == resDirs.get(0)) continue;
                // <id name="x"/> becomes <item type="id" name="x"/>.
                t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                t = MACRO.matcher(t).replaceAll("");
                for (Map.Entry<String, String> e : macros.entrySet()) {
                    // A reference is replaced only when followed by < or ", that is, as element
                    // text or as a whole attribute value.
                    t = t.replace("@macro/" + e.getKey() + "<", e.getValue() + "<").replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"");
                }
                // Inside a styleable, the format is dropped from attrs named android:..., whether
                // it comes before or after the name; <attr format="color"
                // name="android:textColor"/> becomes <attr name="android:textColor"/>.
                Matcher st = STYLEABLE.matcher(t);
                StringBuilder sb = new StringBuilder();
                while (st.find()) {
                    // quoteReplacement stops $ or \ in the block text from being read as group
                    // references.
                    st.appendReplacement(sb, Matcher.quoteReplacement(st.group()
                            .replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1")
                            .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")));
                }
                st.appendTail(sb);
                // <dimen name="w">50%</dimen> becomes <item type="dimen" format="fraction"
                // name="w">50%</item>.
                t = DIMEN_PERCENT.matcher(sb.toString()).replaceAll("<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                // Only files that changed are written back.
                if (!t.equals(s)) Files.writeString(p, t);
            }
        }
        Path idRes = aapt.resolve("ids/res");
        // This wipes the earlier outputs, and it must come before the write below because idRes
        // lies inside aapt.
        deleteTree(aapt);
        StringBuilder idXml = new StringBuilder("<resources>\n");
        for (String id : ids) idXml.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        write(idRes.resolve("values/ids.xml"), idXml.append("</resources>\n").toString());

        // 3. framework resources that android-all has and framework-res.apk (API 29) lacks
        Set<String> known = new HashSet<>();
        // A dump line such as "resource 0x01010000 android:attr/theme: ..." adds "attr/theme"; the
        // lazy \S+? stops at the first colon.
        Matcher dump = Pattern.compile("resource 0x\\w+ android:(\\w+)/(\\S+?):").matcher(run(aapt, "aapt", "dump", "resources", frameworkRes.toString()));
        while (dump.find()) known.add(dump.group(1) + "/" + dump.group(2));
        StringBuilder pub = new StringBuilder("<resources>\n"), values = new StringBuilder("<resources>\n");
        // A null parent lets this loader see only the android-all jar and the bootstrap classes,
        // so android.R comes from that jar.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{Paths.get(androidAll).toUri().toURL()}, null)) {
            for (Class<?> c : loader.loadClass("android.R").getClasses()) {
                String type = c.getSimpleName();
                String def = switch (type) {
                    // An attr accepts every listed format, so any use of it in the resources still
                    // links.
                    case "attr" -> "<attr name=\"%s\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>";
                    case "color" -> "<color name=\"%s\">#ff000000</color>";
                    case "dimen" -> "<dimen name=\"%s\">0dp</dimen>";
                    case "string" -> "<string name=\"%s\">x</string>";
                    case "style" -> "<style name=\"%s\"/>";
                    case "integer" -> "<integer name=\"%s\">0</integer>";
                    case "bool" -> "<bool name=\"%s\">false</bool>";
                    case "id" -> "<item type=\"id\" name=\"%s\"/>";
                    case "drawable" -> "<drawable name=\"%s\">#ff000000</drawable>";
                    default -> null;
                };
                // All other nested types, layout or styleable among them, are skipped.
                if (def == null) continue;
                // A few newer resources stand under a second type code; aapt v1 allows one code a type
                Map<Integer, Integer> codes = new HashMap<>();
                for (Field f : c.getFields()) {
                    // The type code is bits 16 to 23 of the id: 0x01040003 >> 16 is 0x0104, and &
                    // 0xff gives 0x04.
                    if (f.getType() == int.class) codes.merge((f.getInt(null) >> 16) & 0xff, 1, Integer::sum);
                }
                // The most common code wins; Collections.max needs the class to have at least one
                // int field.
                int code = Collections.max(codes.entrySet(), Map.Entry.comparingByValue()).getKey();
                for (Field f : c.getFields()) {
                    // Fields under any other code are left out entirely.
                    if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers()) || ((f.getInt(null) >> 16) & 0xff) != code) continue;
                    String name = f.getName().replace('_', '.');
                    // Only styles turn underscores back into dots, so field Theme_Material_Light
                    // declares style Theme.Material.Light.
                    String resName = type.equals("style") ? name : f.getName();
                    // Resources already in framework-res.apk, under either spelling, are not
                    // declared again.
                    if (known.contains(type + "/" + resName) || known.contains(type + "/" + f.getName())) continue;
                    if (f.getName().equals("lStar")) def = "<attr name=\"%s\" format=\"float\"/>";
                    values.append("  ").append(String.format(def, resName)).append('\n');
                    // Restores the wide attr format after every attr, so the float format set
                    // above applies to lStar alone.
                    if (type.equals("attr")) def = "<attr name=\"%s\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>";
                    // Each public entry pins the resource to android-all's own id, written as
                    // eight hex digits, so the stub's ids match the real ones.
                    pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, resName, f.getInt(null)));
                }
            }
        }
        Path stub = aapt.resolve("android-stub");
        // The stub is named android so that @android: references in the app can resolve to it.
        write(stub.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        write(stub.resolve("res/values/values.xml"), values.append("</resources>\n").toString());
        write(stub.resolve("res/values/public.xml"), pub.append("</resources>\n").toString());
        // -x makes aapt v1 give the stub non-application ids, keeping it in the framework's
        // package id range.
        run(aapt, "aapt", "package", "-x", "-f", "-M", stub.resolve("AndroidManifest.xml").toString(),
                "-S", stub.resolve("res").toString(), "-F", aapt.resolve("android-stub.apk").toString());

        // 4. the app's resources and the R classes
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes.toString(), "-I", aapt.resolve("android-stub.apk").toString(),
                "-J", aapt.resolve("gen").toString(), "--output-text-symbols", aapt.toString(),
                "-F", aapt.resolve("resources.ap_").toString()));
        // The -J output directory is made before aapt runs.
        Files.createDirectories(aapt.resolve("gen"));
        // aapt gives the first matching -S directory precedence, so app values override AAR
        // values, and the ids directory comes last.
        for (Path res : resDirs) cmd.addAll(List.of("-S", res.toString()));
        cmd.addAll(List.of("-S", idRes.toString()));
        // Writes resources.ap_ and, through --output-text-symbols, R.txt into the aapt directory.
        run(aapt, cmd.toArray(new String[0]));

        Map<String, String> all = new LinkedHashMap<>();
        for (String s : Files.readAllLines(aapt.resolve("R.txt"))) {
            // The split limit of 4 keeps an int[] value with its spaces whole; the key is "type
            // name", in R.txt order.
            String[] w = s.split(" ", 4);
            if (w.length == 4) all.put(w[1] + " " + w[2], s);
        }
        Path gen = target.resolve("generated-sources/r");
        // Clearing gen removes R classes of packages that no longer appear.
        deleteTree(gen);
        // App packages get every linked symbol.
        for (String pkg : appPackages) writeR(gen, pkg, all, all.keySet());
        for (Map.Entry<String, Set<String>> e : librarySymbols.entrySet()) {
            // A library package that is also an app package was already written with every symbol,
            // so it is skipped.
            if (!appPackages.contains(e.getKey())) writeR(gen, e.getKey(), all, e.getValue());
        }

        // 5. where Robolectric finds the manifest and the resources
        write(target.resolve("test-classes/com/android/tools/test_config.properties"),
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                        + "android_resource_apk=" + aapt.resolve("resources.ap_") + "\n"
                        + "android_custom_package=" + appPackages.get(0) + "\n");
    }

    /**
     * Symbols missing from the app's R.txt are skipped. The TreeMap puts the nested classes in
     * type order, and within each type the fields follow the iteration order of symbols. Every
     * value comes from the app's R.txt, so the library classes share the app's ids.
     */
    static void writeR(Path gen, String pkg, Map<String, String> all, Set<String> symbols) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String key : symbols) {
            String line = all.get(key);
            if (line == null) continue;
            String[] w = line.split(" ", 4);
            // An int[] value "{ 0x7f010000, 0x7f010001 }" loses its braces and gets them back,
            // giving "{ 0x7f010000, 0x7f010001 }"; other values are copied as written.
            String value = w[0].equals("int[]") ? "{ " + w[3].replaceAll("[{}]", "").trim() + " }" : w[3];
            types.computeIfAbsent(w[1], k -> new StringBuilder())
                    .append("    public static final ").append(w[0]).append(' ').append(w[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder r = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            r.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        }
        // The file path follows the package, so a.b gives a/b/R.java under gen.
        write(gen.resolve(pkg.replace('.', '/') + "/R.java"), r.append("}\n").toString());
    }

    static void unjar(InputStream in, Path out) throws IOException {
        try (java.util.zip.ZipInputStream jar = new java.util.zip.ZipInputStream(in)) {
            for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                String n = e.getName();
                // Directories, module-info.class and every META-INF entry are skipped, except
                // service files and .kotlin_module files.
                if (e.isDirectory() || n.endsWith("module-info.class") || (n.startsWith("META-INF/") && !n.startsWith("META-INF/services/") && !n.endsWith(".kotlin_module"))) continue;
                Path p = out.resolve(n);
                if (n.startsWith("META-INF/services/")) {
                    Files.createDirectories(p.getParent());
                    // Service files are appended with a newline, so the last line of one jar
                    // cannot run into the first line of the next.
                    Files.write(p, (new String(jar.readAllBytes(), StandardCharsets.UTF_8) + "\n").getBytes(StandardCharsets.UTF_8),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                } else if (!Files.exists(p)) {
                    copy(jar, p);
                }
            }
        }
    }

    static void copy(InputStream in, Path p) throws IOException {
        Files.createDirectories(p.getParent());
        // Resource copies replace earlier files, unlike the classes unpacked by unjar.
        Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
    }

    static String run(Path dir, String... cmd) throws Exception {
        // The directory is only created; the command runs in this JVM's working directory.
        Files.createDirectories(dir);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Output and errors share one stream, which is read to the end before waitFor so the child
        // cannot block on a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(out);
            throw new IllegalStateException(String.join(" ", cmd) + " failed");
        }
        return out;
    }

    static List<Path> files(Path dir) throws IOException {
        // The walk stream is closed here, and only regular files are returned.
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(Files::isRegularFile).toList();
        }
    }

    static String read(Path p) throws IOException {
        return Files.readString(p, StandardCharsets.UTF_8);
    }

    static void write(Path p, String s) throws IOException {
        Files.createDirectories(p.getParent());
        Files.writeString(p, s);
    }

    static void deleteTree(Path dir) throws IOException {
        // A missing directory is not an error.
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order deletes children before their parents: a/b/c, then a/b, then a.
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
