// Build step (generate-sources), run by maven-antrun-plugin as a single-file Java program.
// Maven puts no AAR on a class path: this unpacks each AAR that copy-dependencies left in
// target/aars (classes.jar and libs/*.jar into target/classes, test AARs into target/test-classes),
// turns androidx leanback and mediarouter back into leanback-v17 and mediarouter-v7 with jetifier
// in reverse mode, then runs Debian's aapt over the app's and the AARs' resources to make R and
// the resource package that Robolectric loads.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Every step is a static method called from main; the only state carried between runs is the .done
 * marker and the directories under target.
 */
public class PrepareAndroid {
    /**
     * These are the packages aapt gets as extra packages, so an R class is generated in each of
     * them as well as in the manifest's package. main appends the package of each unpacked AAR
     * that has resources, in sorted directory order, and the LinkedHashSet drops repeats while
     * keeping that order.
     */
    static final String[] APP_R_PACKAGES = {
            "com.bravinex.herotalkies.epg", "com.bravinex.herotalkies.htplayer", "com.bravinex.herotalkies.component",
            "com.brightcove.player"};

    /**
     * args[0] is the project directory and args[1] is the framework resource package handed to
     * aapt with -I. Unpacking is skipped while target/aar-res/.done exists, but the aar-res
     * listing, the asset merge and aapt run on every call.
     */
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        Path target = base.resolve("target");
        Path aarRes = target.resolve("aar-res");
        Path done = aarRes.resolve(".done");
        List<String> resDirs = new ArrayList<>();
        // The app's own assets come first so that mergeAssets, which keeps the first copy of a
        // path, lets them win over AAR files with the same relative path.
        List<Path> assetDirs = new ArrayList<>(List.of(base.resolve("src/main/assets")));
        Set<String> packages = new LinkedHashSet<>(Arrays.asList(APP_R_PACKAGES));
        // The marker is written only after every AAR is unpacked, so a run that fails partway
        // unpacks everything again next time.
        if (!Files.exists(done)) {
            Path jetified = target.resolve("jetified");
            Files.createDirectories(jetified);
            File[] aars = listAars(target.resolve("aars"));
            Set<String> mainNames = new LinkedHashSet<>();
            for (File aar : aars) {
                // The file name is recorded before any jetifying; the jetified copy keeps the same
                // name anyway, so the test loop can compare names.
                mainNames.add(aar.getName());
                // Only files named androidx.* are rewritten; the output goes to target/jetified
                // under the same name and is unpacked in place of the original.
                if (aar.getName().startsWith("androidx.")) {
                    File out = jetified.resolve(aar.getName()).toFile();
                    jetify(aar, out);
                    aar = out;
                }
                // Each AAR gets its own resource directory named after its file, for example
                // target/aar-res/<name>.aar/res.
                unpack(aar, target.resolve("classes"), aarRes.resolve(aar.getName()));
            }
            for (File aar : listAars(target.resolve("aars-test"))) {
                // A test AAR that is also a main dependency is skipped, so its classes do not land
                // twice; the null resource directory means only jars are extracted.
                if (!mainNames.contains(aar.getName())) unpack(aar, target.resolve("test-classes"), null);
            }
            Files.writeString(done, "");
        }
        try (var dirs = Files.list(aarRes)) {
            // Sorting keeps the order of -S directories and extra packages the same from run to
            // run.
            for (Path dir : (Iterable<Path>) dirs.sorted()::iterator) {
                // This skips the .done marker file.
                if (!Files.isDirectory(dir)) continue;
                assetDirs.add(dir.resolve("assets"));
                Path manifest = dir.resolve("AndroidManifest.xml");
                // A package is added only for an AAR that has a res directory, so an AAR without
                // resources gets no R class.
                if (Files.exists(dir.resolve("res"))) {
                    resDirs.add(dir.resolve("res").toString());
                    if (Files.exists(manifest)) packages.add(manifestPackage(manifest));
                }
            }
        }
        aapt(base, frameworkRes, resDirs, packages, mergeAssets(target.resolve("assets"), assetDirs));
    }

    static File[] listAars(Path dir) {
        // listFiles returns null when the directory is missing, which becomes an empty array;
        // otherwise the files are sorted by path.
        File[] files = dir.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    static void jetify(File aar, File out) {
        // Loads jetifier's default mapping config and transforms the single aar-to-out mapping.
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), true, false, true, false, false, null);
        processor.transform(Collections.singleton(new FileMapping(aar, out)), true);
    }

    /** Extracts classes.jar and libs/*.jar into classesDir, res/, assets/ and the manifest into resDir. */
    static void unpack(File aar, Path classesDir, Path resDir) throws IOException {
        try (ZipFile zip = new ZipFile(aar)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                String name = e.getName();
                // Jars are unpacked into the classes directory rather than copied as files.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) {
                        extractJar(in, classesDir);
                    }
                } else if (resDir != null && !e.isDirectory()
                        && (name.startsWith("res/") || name.startsWith("assets/") || name.equals("AndroidManifest.xml"))) {
                    Path to = resDir.resolve(name);
                    Files.createDirectories(to.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    static void extractJar(InputStream jar, Path dir) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            // META-INF entries are dropped, so the manifests and signature files of the many jars
            // do not pile up in one classes directory.
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path to = dir.resolve(e.getName()).normalize();
            // After normalize, an entry such as "../x" resolves outside dir and fails startsWith,
            // so it is skipped.
            if (!to.startsWith(dir)) continue;
            Files.createDirectories(to.getParent());
            // Copying from the ZipInputStream reads only the current entry. REPLACE_EXISTING lets
            // a class that appears in a later jar overwrite an earlier one.
            Files.copy(zin, to, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        // Only the first package="..." in the manifest text is taken.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest, StandardCharsets.UTF_8));
        if (!m.find()) throw new IOException("no package in " + manifest);
        return m.group(1);
    }

    /** aapt takes one assets folder: the app's assets and the AARs' (fonts among them) go into one, the app's first. */
    static Path mergeAssets(Path merged, List<Path> assetDirs) throws IOException {
        if (Files.isDirectory(merged)) {
            try (var old = Files.walk(merged)) {
                // Reverse path order puts "a/b" before "a", so each directory is already empty
                // when it is deleted; the root goes last.
                for (Path file : (Iterable<Path>) old.sorted(Collections.reverseOrder())::iterator) Files.delete(file);
            }
        }
        for (Path dir : assetDirs) {
            if (!Files.isDirectory(dir)) continue;
            try (var files = Files.walk(dir)) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    Path to = merged.resolve(dir.relativize(file).toString());
                    Files.createDirectories(to.getParent());
                    // The first copy of a relative path wins. The app's files come first, then the
                    // AARs in sorted order; for example, fonts/x.ttf in both the app and an AAR
                    // keeps the app's file.
                    if (!Files.exists(to)) Files.copy(file, to);
                }
            }
        }
        return merged;
    }

    static void aapt(Path base, String frameworkRes, List<String> resDirs, Set<String> packages, Path assets) throws Exception {
        Path rDir = base.resolve("target/generated-sources/r");
        Files.createDirectories(rDir);
        // -m writes R under package directories in -J, and --auto-add-overlay lets a later -S
        // directory add resources that earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes));
        // mergeAssets creates the merged directory only when it copies a file, so with no assets
        // at all -A is left out.
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        // aapt gives the first matching -S directory precedence, so the app's res goes before the
        // AARs'.
        cmd.addAll(List.of("-S", base.resolve("src/main/res").toString()));
        for (String dir : resDirs) cmd.addAll(List.of("-S", dir));
        cmd.addAll(List.of("--extra-packages", String.join(":", packages),
                "-J", rDir.toString(), "-F", base.resolve("target/resources.ap_").toString()));
        // inheritIO sends aapt's output to the build log, and a non-zero exit fails the build
        // step.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }
}
