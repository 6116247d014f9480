// Build helper, run by Maven (exec-maven-plugin) with Java's single-file launcher before compiling:
// unpacks the classes of the AARs in target/aars into target/classes, links the app's resources and
// theirs with Debian's aapt into R classes and target/resources.ap_, and writes the
// test_config.properties through which Robolectric finds the manifest and the resources.
// Arguments: the project folder, the framework-res.apk to link against.

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidResources {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = base.resolve("target");
        Path classes = Files.createDirectories(target.resolve("classes"));
        // With -m and -J, aapt writes R.java. Among several -S folders the leftmost wins, so the
        // app's res overrides the AARs' res added later. --auto-add-overlay lets those later
        // folders also add resources the app lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[1],
                "-S", base.resolve("src/main/res").toString()));
        // A TreeSet drops a package named by two AARs and keeps the --extra-packages list sorted
        // and stable.
        Set<String> packages = new TreeSet<>();
        File[] aars = target.resolve("aars").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // Sorting by file name fixes the order of the -S folders and of unpacking; a class file in
        // two AARs ends up as the later one's copy.
        Arrays.sort(aars);
        for (File aar : aars) {
            Path res = target.resolve("aar-res").resolve(aar.getName()).resolve("res");
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String name = e.getName();
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        unpackClasses(zip.getInputStream(e), classes);
                    } else if (name.startsWith("res/") && !e.isDirectory()) {
                        // For an entry "res/values/values.xml" the file lands at
                        // target/aar-res/<aar name>/res/values/values.xml.
                        Path out = res.getParent().resolve(name);
                        Files.createDirectories(out.getParent());
                        Files.copy(zip.getInputStream(e), out, StandardCopyOption.REPLACE_EXISTING);
                    } else if (name.equals("AndroidManifest.xml")) {
                        String xml = new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(xml);
                        if (m.find()) packages.add(m.group(1));
                    }
                }
            }
            // Only AARs that carried resources add an -S folder.
            if (Files.isDirectory(res)) {
                cmd.add("-S");
                cmd.add(res.toString());
            }
        }
        Path gen = Files.createDirectories(target.resolve("generated-sources/r"));
        Path apk = target.resolve("resources.ap_");
        // --extra-packages has aapt write an R class in each library package as well, so library
        // code that refers to its own R finds it.
        cmd.addAll(List.of("--extra-packages", String.join(":", packages), "-J", gen.toString(), "-F", apk.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero exit stops the build before compiling against a missing or stale R.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + cmd);

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=kr.e777.daeriya.jang1004\n");
    }

    private static void unpackClasses(InputStream jar, Path classes) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            // META-INF is skipped so jar manifests and signature files stay out of target/classes.
            // Folders come from createDirectories, so directory entries are not needed.
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path out = classes.resolve(e.getName());
            Files.createDirectories(out.getParent());
            // The ZipInputStream ends at the current entry's boundary, so each copy takes just
            // that file.
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
