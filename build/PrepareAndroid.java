/*
 * Unpacks the AAR files found under the build dir's aars folder, in sorted path order, and then
 * runs aapt once over the project and the chosen library resources. Each AAR's jars are expanded
 * into the class output. Its res/ entries go to a folder of their own. Its manifest package is
 * collected when the AAR carries a non-empty R.txt. main then builds a single aapt package command
 * from the project manifest and resources, the framework APK, the library resource folders in the
 * given order and the collected packages. The build stops with an exception if aapt exits with a
 * non-zero code.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by Maven in generate-sources): expands the AARs that copy-dependencies put in
 * target/aars (classes.jar and libs/*.jar into target/classes, or target/test-classes for
 * androidx.test; res/ beside them) and runs aapt to make R and target/resources.ap_.
 *
 * Arguments: project dir, build dir, framework-res.apk, comma-separated artifactIds whose res/
 * go to aapt in overlay order.
 */
public class PrepareAndroid {

    public static void main(String[] args) throws Exception {
        Path project = Paths.get(args[0]);
        Path target = Paths.get(args[1]);
        String frameworkRes = args[2];
        List<String> resOrder = Arrays.asList(args[3].split(","));

        Map<String, Path> resDirs = new LinkedHashMap<>();
        List<String> extraPackages = new ArrayList<>();
        List<Path> aars;
        try (Stream<Path> s = Files.walk(target.resolve("aars"))) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }

        for (Path aar : aars) {
            // The artifactId is the name of the AAR's grandparent folder, which fits a
            // group/artifactId/version/file.aar layout; e.g. aars/g/appcompat/v/appcompat.aar
            // gives appcompat.
            String artifactId = aar.getParent().getParent().getFileName().toString();
            // Only AARs under an androidx/test folder go to test-classes, and they also skip the
            // manifest branch below, so their packages never reach --extra-packages.
            boolean testOnly = aar.toString().contains("/androidx/test/");
            Path classes = target.resolve(testOnly ? "test-classes" : "classes");
            // The folder mirrors the AAR's own folder relative to aars, so each AAR folder gets a
            // separate copy. Entries keep their res/ prefix, which is why res.resolve("res") is
            // used below.
            Path res = target.resolve("aar-res").resolve(target.resolve("aars").relativize(aar.getParent()));
            boolean hasRes = false;

            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                    String name = e.getName();
                    // Directory entries need no handling, because copy creates the parent folders
                    // of every file it writes.
                    if (e.isDirectory()) continue;
                    // classes.jar and any jar under libs/ are expanded entry by entry rather than
                    // copied, so their classes land directly in the class output.
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        expandJar(zip.getInputStream(e), classes);
                    } else if (name.startsWith("res/")) {
                        copy(zip.getInputStream(e), res.resolve(name));
                        hasRes = true;
                    } else if (name.equals("AndroidManifest.xml") && !testOnly && hasSymbols(zip)) {
                        String manifest = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                        if (m.find() && !extraPackages.contains(m.group(1))) extraPackages.add(m.group(1));
                    }
                }
            }
            // Only artifactIds named in the argument list with at least one res/ file are kept. If
            // two AARs share an artifactId, the later one in sorted order replaces the earlier.
            if (hasRes && resOrder.contains(artifactId)) resDirs.put(artifactId, res.resolve("res"));
        }

        Path generated = target.resolve("generated-sources").resolve("r");
        Files.createDirectories(generated);
        // -m writes R under package folders inside the -J directory, and -f overwrites earlier
        // output, so the step can be rerun in the same build dir.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes,
                "-S", project.resolve("src/main/res").toString()));
        // The library -S folders follow the order of the argument list, not the order in which the
        // AARs were found.
        for (String artifactId : resOrder) {
            if (resDirs.containsKey(artifactId)) {
                cmd.add("-S");
                cmd.add(resDirs.get(artifactId).toString());
            }
        }
        // The extra packages are joined with colons, so aapt writes an R class for each of them as
        // well as for the renamed manifest package.
        cmd.addAll(Arrays.asList("--rename-manifest-package", "sk.lorviria.trnavak",
                "--extra-packages", String.join(":", extraPackages),
                "-J", generated.toString(),
                "-F", target.resolve("resources.ap_").toString()));

        // inheritIO sends aapt's output to the build log, and the full command goes into the
        // exception message on failure.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
    }

    /**
     * An AAR counts as having symbols only when R.txt exists and its recorded size is not zero.
     */
    private static boolean hasSymbols(ZipFile zip) throws IOException {
        ZipEntry r = zip.getEntry("R.txt");
        return r != null && r.getSize() != 0;
    }

    /**
     * The nested jar is read fully into memory and then walked as a stream of entries. META-INF
     * entries are skipped, which keeps each jar's manifest and signature files out of the shared
     * class folder.
     */
    private static void expandJar(InputStream in, Path dir) throws IOException {
        byte[] jar = in.readAllBytes();
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                // Reading from zin stops at the end of the current entry, so each file receives
                // only its own bytes.
                copy(zin, dir.resolve(e.getName()));
            }
        }
    }

    /**
     * REPLACE_EXISTING lets a rerun, or a later jar with the same entry name, overwrite the file
     * instead of failing because it already exists.
     */
    private static void copy(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }
}
