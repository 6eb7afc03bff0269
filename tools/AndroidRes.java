/*
 * Turns the AAR list from the dependency classpath into unpacked classes, a packaged resource
 * table, per-package R classes and a Robolectric config. Two stamp files limit rework on reruns.
 * aars.stamp holds the AAR list and decides whether everything is unpacked again. res.stamp holds
 * that list plus the paths, times and sizes from inputs, and decides whether aapt and the R
 * compiles run. unpack leaves one numbered folder per AAR, marked by a file named main when in
 * main scope; main reads those folders for the manifest, aapt's -S list and the R sources. symbols
 * parses both aapt's table and each library's R.txt.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import javax.tools.ToolProvider;

/**
 * The Android resource step of the Maven build (run from the project root in generate-resources; see BUILD.md).
 * Reads target/aar-main.txt and target/aar-test.txt (AAR paths from dependency:build-classpath), then:
 * unpacks AAR classes into target/classes (main) or target/test-classes (test-only), packages src/main/res and the
 * AAR resources with aapt into target/resources.ap_, checks the kept R.java ids, compiles one R class per library
 * package, and writes Robolectric's test_config.properties. Skips the work when its inputs have not changed.
 */
public class AndroidRes {
    static final Path T = Path.of("target").toAbsolutePath(), W = T.resolve("android");
    static final String APP = "io.github.lorvovik.emuhelper", R_JAVA = "src/main/java/io/github/lorvovik/emuhelper/R.java";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        List<String> main = aars("aar-main.txt"), all = aars("aar-test.txt");
        // Ends with the main count, e.g. "a.aar\nb.aar\n1", so a change in how many AARs are main
        // scope changes the key even when the full list is the same.
        String aarKey = String.join("\n", all) + "\n" + main.size();
        if (!aarKey.equals(read(W.resolve("aars.stamp")))) {
            // Old AAR classes are mixed into the shared class dirs, so both are wiped before every
            // AAR is unpacked again into lib/0, lib/1 and so on.
            delete(T.resolve("classes"));
            delete(T.resolve("test-classes"));
            delete(W);
            Files.createDirectories(W);
            for (int i = 0; i < all.size(); i++) unpack(Path.of(all.get(i)), main.contains(all.get(i)), W.resolve("lib/" + i));
            Files.writeString(W.resolve("aars.stamp"), aarKey);
        }
        String resKey = aarKey + inputs();
        Path config = T.resolve("test-classes/com/android/tools/test_config.properties");
        // Both stamps must match and the config must still exist, so deleting test-classes alone
        // forces this stage to rerun.
        if (resKey.equals(read(W.resolve("res.stamp"))) && Files.exists(config)) return;

        List<Path> libs;
        try (Stream<Path> s = Files.list(W.resolve("lib"))) {
            // Compared as ints so lib/2 sorts before lib/10, keeping the classpath file's order.
            libs = s.sorted(Comparator.comparingInt(p -> Integer.parseInt(p.getFileName().toString()))).toList();
        }
        // Manifest: the app's, plus the activities of test-only AARs (Robolectric resolves activities from it).
        StringBuilder activities = new StringBuilder();
        for (Path lib : libs) {
            if (Files.exists(lib.resolve("main"))) continue;
            // Only test-only AARs reach here; non-greedy and DOTALL, so each match is one
            // activity, self-closing or with a multi-line body, ending at its own closing tag.
            Matcher m = Pattern.compile("<activity\\b[^>]*?(/>|>.*?</activity>)", Pattern.DOTALL)
                    .matcher(read(lib.resolve("AndroidManifest.xml")));
            while (m.find()) activities.append("        ").append(m.group()).append('\n');
        }
        Path manifest = W.resolve("AndroidManifest.xml");
        Files.writeString(manifest, Files.readString(Path.of("src/main/AndroidManifest.xml"))
                .replace("</application>", activities + "    </application>"));

        Path gen = W.resolve("r-gen");
        delete(gen);
        Files.createDirectories(gen);
        Files.createDirectories(W.resolve("assets"));
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-crunch",
                "--no-version-vectors", "-I", FRAMEWORK, "-F", T.resolve("resources.ap_").toString(), "-J", gen.toString(),
                "--output-text-symbols", gen.toString(), "-M", manifest.toString(), "-S", "src/main/res"));
        // Library res folders follow the app's in lib order; AARs without res are left out.
        for (Path lib : libs) if (Files.isDirectory(lib.resolve("res"))) cmd.addAll(List.of("-S", lib.resolve("res").toString()));
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) fail("aapt failed");

        // The merged table: "type name" -> "int 0x..." or "int[] { ... }".
        Map<String, String[]> merged = symbols(gen.resolve("R.txt"));
        // Runs before any R class is written, so a mismatched R.java stops the build first.
        checkKeptR(merged);

        // One R class per library package, with the ids of the merged table.
        Map<String, Map<String, Map<String, String[]>>> packages = new TreeMap<>();
        Map<String, Boolean> mainPackage = new HashMap<>();
        for (Path lib : libs) {
            Map<String, String[]> own = symbols(lib.resolve("R.txt"));
            if (own.isEmpty()) continue;
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(lib.resolve("AndroidManifest.xml")));
            if (!m.find()) continue;
            // A package found in both a main and a test-only AAR counts as main, since the flags
            // are ORed.
            mainPackage.merge(m.group(1), Files.exists(lib.resolve("main")), Boolean::logicalOr);
            Map<String, Map<String, String[]>> types = packages.computeIfAbsent(m.group(1), k -> new TreeMap<>());
            own.forEach((key, value) -> {
                String[] tn = key.split(" ");
                // A key such as "drawable icon" splits into type and name; aapt's merged id wins
                // over the library's own, so library R ids match the packaged table.
                types.computeIfAbsent(tn[0], k -> new TreeMap<>()).put(tn[1], merged.getOrDefault(key, value));
            });
        }
        // Main packages compile into classes, the others into test-classes; each pass clears its
        // own source folder first.
        for (boolean isMain : new boolean[] {true, false}) {
            Path src = W.resolve(isMain ? "rlib/main" : "rlib/test");
            delete(src);
            List<String> files = new ArrayList<>();
            for (var p : packages.entrySet()) {
                if (mainPackage.get(p.getKey()) != isMain) continue;
                StringBuilder j = new StringBuilder("package " + p.getKey() + ";\npublic final class R {\n");
                for (var type : p.getValue().entrySet()) {
                    j.append("  public static final class ").append(type.getKey()).append(" {\n");
                    for (var e : type.getValue().entrySet())
                        j.append("    public static ").append(e.getValue()[0]).append(' ').append(e.getKey())
                                .append(" = ").append(e.getValue()[1]).append(";\n");
                    j.append("  }\n");
                }
                Path file = src.resolve(p.getKey().replace('.', '/') + "/R.java");
                Files.createDirectories(file.getParent());
                Files.writeString(file, j.append("}\n"));
                files.add(file.toString());
            }
            if (files.isEmpty()) continue;
            Path out = T.resolve(isMain ? "classes" : "test-classes");
            Files.createDirectories(out);
            List<String> javac = new ArrayList<>(List.of("-nowarn", "-d", out.toString()));
            javac.addAll(files);
            if (ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(String[]::new)) != 0) fail("library R classes do not compile");
        }

        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\nandroid_merged_assets=" + W.resolve("assets")
                + "\nandroid_resource_apk=" + T.resolve("resources.ap_") + "\nandroid_custom_package=" + APP + "\n");
        // Written last, so any earlier failure leaves the old stamp and this stage reruns next
        // time.
        Files.writeString(W.resolve("res.stamp"), resKey);
    }

    /** Unzips the AAR's classes.jar and libs/*.jar into the class dir of its scope; keeps res (cleaned for aapt1), manifest and R.txt. */
    static void unpack(Path aar, boolean isMain, Path dir) throws IOException {
        Path classes = T.resolve(isMain ? "classes" : "test-classes");
        Files.createDirectories(dir);
        // The marker keeps the scope for later runs, which may skip unpacking and read only these
        // folders.
        if (isMain) Files.createFile(dir.resolve("main"));
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : zip.stream().toList()) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                // && binds tighter than ||, so this takes classes.jar or any jar under libs/.
                if (name.equals("classes.jar") || name.startsWith("libs/") && name.endsWith(".jar")) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            if (c.isDirectory()) continue;
                            // A later AAR overwrites a class at the same path in the shared class
                            // dir.
                            Path to = classes.resolve(c.getName()).normalize();
                            Files.createDirectories(to.getParent());
                            Files.write(to, jar.readAllBytes());
                        }
                    }
                } else if (name.startsWith("res/") || name.equals("AndroidManifest.xml") || name.equals("R.txt")) {
                    Path to = dir.resolve(name).normalize();
                    Files.createDirectories(to.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        byte[] bytes = in.readAllBytes();
                        if (name.startsWith("res/") && name.endsWith(".xml")) {
                            // Only res XML is rewritten: lStar attr declarations and attributes
                            // are removed and <id name="x"/> becomes <item type="id" name="x"/>.
                            bytes = new String(bytes, StandardCharsets.UTF_8)
                                    .replaceAll("<attr name=\"android:lStar\"\\s*/>", "")
                                    .replaceAll("\\s+android:lStar=\"[^\"]*\"", "")
                                    .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                                    .getBytes(StandardCharsets.UTF_8);
                        }
                        Files.write(to, bytes);
                    }
                }
            }
        }
    }

    /** Fails the build when an id in the kept R.java differs from aapt's table. */
    static void checkKeptR(Map<String, String[]> merged) throws IOException {
        // The regex finds class headers and hex int fields in order, so each field is checked
        // under the last class seen, e.g. class string then app_name gives key "string app_name".
        Matcher m = Pattern.compile("class (\\w+)|public static int (\\w+) = (0x[0-9a-fA-F]+);").matcher(Files.readString(Path.of(R_JAVA)));
        String type = null;
        List<String> wrong = new ArrayList<>();
        while (m.find()) {
            if (m.group(1) != null) type = m.group(1);
            else {
                String[] got = merged.get(type + " " + m.group(2));
                // Long.decode compares numbers, so hex case does not matter; a field missing from
                // aapt's table is also reported.
                if (got == null || !Long.decode(got[1]).equals(Long.decode(m.group(3))))
                    wrong.add(type + "." + m.group(2) + " = " + m.group(3) + " but aapt gives " + (got == null ? "none" : got[1]));
            }
        }
        if (!wrong.isEmpty()) fail("R.java ids differ from the resources:\n" + String.join("\n", wrong));
    }

    /** R.txt lines "int type name 0x7f01..." / "int[] styleable name { ... }" keyed "type name" -> {javaType, value}. */
    static Map<String, String[]> symbols(Path rTxt) throws IOException {
        Map<String, String[]> map = new HashMap<>();
        for (String line : read(rTxt).split("\n")) {
            // Limit 4 keeps a styleable array whole: "int[] styleable Foo { 0x1, 0x2 }" gives key
            // "styleable Foo" and value "{ 0x1, 0x2 }"; shorter lines are skipped.
            String[] p = line.trim().split(" ", 4);
            if (p.length == 4) map.put(p[1] + " " + p[2], new String[] {p[0], p[3]});
        }
        return map;
    }

    /** Everything aapt reads from the project, with times and sizes. */
    static String inputs() throws IOException {
        StringBuilder key = new StringBuilder();
        try (Stream<Path> s = Stream.concat(Files.walk(Path.of("src/main/res")),
                Stream.of(Path.of("src/main/AndroidManifest.xml"), Path.of(R_JAVA), Path.of("tools/AndroidRes.java")))) {
            // Sorted so the key does not depend on walk order; folders are listed with their times
            // too.
            for (Path p : s.sorted().toList())
                key.append('\n').append(p).append(' ').append(Files.getLastModifiedTime(p)).append(' ').append(Files.size(p));
        }
        return key.toString();
    }

    static List<String> aars(String file) throws IOException {
        String s = read(T.resolve(file)).trim();
        // A missing or empty file gives no AARs rather than one empty path.
        return s.isEmpty() ? List.of() : List.of(s.split(java.io.File.pathSeparator));
    }

    static String read(Path p) throws IOException {
        return Files.exists(p) ? Files.readString(p) : "";
    }

    static void delete(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order deletes children before their parent folders.
            for (Path q : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(q);
        }
    }

    static void fail(String message) {
        // Each line of a multi-line message gets the ERROR: prefix before exit code 1 stops the
        // build.
        System.err.println("ERROR: " + message.replace("\n", "\nERROR: "));
        System.exit(1);
    }
}
