// Build-time helper for an Android app built with plain Maven (no Gradle, no Android SDK).
// Run by exec-maven-plugin as `java tools/AarRes.java key=value...` (JDK 11+ source launcher).
//
//  1. For every AAR named in the lists written by dependency:build-classpath (in POM order):
//       - classes.jar and libs/*.jar are unpacked into target/classes (main AARs)
//         or target/test-classes (AARs that only the test scope has); classes of AARs that
//         were dropped since the last run are deleted again,
//       - res/ is copied to target/android/aar/NNN-name/res and rewritten for the old
//         aapt (Debian's Android 10 aapt): <id name=.../> becomes <item type="id" .../>,
//         format= is dropped from android:* attrs in declare-styleable, "@id/x" forward
//         references in XML files become "@+id/x", and an attr already defined by the
//         app or an earlier AAR loses its format/values (the first definition wins),
//       - AARs of the groups in isolate= (e.g. the support library 28) get the prefix
//         isolatePrefix= (support_) on every resource but attrs and ids, references inside
//         them are rewritten, and their R classes point at the prefixed resources: so the
//         support library and androidx (same resource names, different class names in
//         their layouts) can live in one resource table.
//  2. aapt package builds ONE resource table from src/main/res (first, wins) and all AAR
//     res dirs (in POM order: an earlier AAR wins a clash), writes the app's R.java, the
//     resource apk that Robolectric loads (android_resource_apk) and R.txt.
//  3. For each AAR package with a non-empty R.txt an R.java is written that has exactly
//     the fields that library's own R had, with the ids of the final table (as Gradle does).
//  Nothing is redone while the inputs (AAR list, manifest, res, assets, options) are unchanged.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class AarRes {
  static Map<String, String> opt = new LinkedHashMap<>();

  /**
   * Returns the value given as key=value on the command line; a null default makes the option
   * required, so a missing required option stops the run with an exception instead of returning
   * null.
   */
  static String opt(String k, String def) {
    String v = opt.get(k);
    if (v == null && def == null) throw new IllegalArgumentException("missing option " + k + "=");
    return v == null ? def : v;
  }

  /**
   * Each argument is split at its first '=', so a value may itself contain '='; for example
   * "isolate=a.b=c" yields key "isolate" and value "a.b=c".
   */
  public static void main(String[] args) throws Exception {
    for (String a : args) {
      int i = a.indexOf('=');
      opt.put(a.substring(0, i), a.substring(i + 1));
    }
    long t0 = System.currentTimeMillis();
    Path work = Paths.get(opt("work", null));
    Path classes = Paths.get(opt("classes", null));
    Path testClasses = Paths.get(opt("testClasses", null));
    Path rOut = Paths.get(opt("rOut", null));
    Path manifest = Paths.get(opt("manifest", null));
    Path appRes = Paths.get(opt("res", null));
    Path assets = Paths.get(opt("assets", "src/main/assets"));
    Path apk = Paths.get(opt("apk", work.resolve("resources.ap_").toString()));
    String framework = opt("framework", "/usr/share/android-framework-res/framework-res.apk");
    String aapt = opt("aapt", "aapt");
    List<Path> mainAars = readList(Paths.get(opt("mainAars", null)));
    List<Path> allAars = readList(Paths.get(opt("allAars", null)));
    // AARs only the test scope has are the full list minus the main list; removeAll drops every
    // occurrence, so an AAR in both lists counts as main only.
    List<Path> testAars = new ArrayList<>(allAars);
    testAars.removeAll(mainAars);

    if (!Files.isRegularFile(Paths.get(framework))) {
      fail(framework + " is missing: apt-get install aapt android-framework-res");
    }

    // Skip everything when nothing changed since the last run (and outputs are still there).
    String stamp = stamp(mainAars, allAars, manifest, appRes, assets, framework, args);
    Path stampFile = work.resolve("stamp.txt");
    // The marker files are checked too, so a clean of target/classes or target/test-classes forces
    // a full rerun even when the stamp matches.
    if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp) && Files.exists(apk)
        && Files.isDirectory(rOut) && Files.exists(classes.resolve(".aar-classes"))
        && Files.exists(testClasses.resolve(".aar-classes"))) {
      System.out.println("[AarRes] up to date");
      return;
    }
    // Extracted res trees and generated R sources are rebuilt from scratch, so resources or
    // packages from a removed AAR cannot linger.
    deleteTree(work.resolve("aar"));
    deleteTree(rOut);
    Files.createDirectories(work);
    Files.createDirectories(rOut);

    // Attributes defined so far: app first, then AARs in order. A later definition is stripped.
    Set<String> definedAttrs = new HashSet<>();
    // App attrs are recorded before any AAR is processed, so the app's definition always wins over
    // every AAR's.
    collectAppAttrs(appRes, definedAttrs);

    List<String> resDirs = new ArrayList<>();
    // package -> names that its R must have, "type name" or "type[] name"
    Map<String, Set<String>> libR = new TreeMap<>();
    // packages of isolated AARs: their R fields point at the prefixed resources
    Set<String> isolatedPkgs = new HashSet<>();
    List<String> isolate = new ArrayList<>();
    // A group id becomes a path fragment matched against the AAR's file path; for example
    // "com.android.support" becomes "/com/android/support/", which fits the Maven repository
    // layout.
    for (String g : opt("isolate", "").split(",")) {
      if (!g.isBlank()) isolate.add("/" + g.trim().replace('.', '/') + "/");
    }
    String prefix = opt("isolatePrefix", "support_");
    // Main AARs come before test-only ones, and this order sets both the NNN directory numbers and
    // the order of the -S options.
    List<Path> ordered = new ArrayList<>(mainAars);
    ordered.addAll(testAars);
    List<Path> dirs = new ArrayList<>();
    List<Boolean> isolatedFlags = new ArrayList<>();
    Set<Path> extracted = new LinkedHashSet<>(); // class files written into target/classes and target/test-classes
    int n = 0;
    for (Path aar : ordered) {
      n++;
      boolean test = testAars.contains(aar);
      // The number keeps names unique and sorted; the 3rd AAR "appcompat-1.0.0.aar" gets
      // "003-appcompat-1.0.0".
      String name = String.format("%03d-%s", n, aar.getFileName().toString().replaceAll("\\.aar$", ""));
      Path dir = work.resolve("aar").resolve(name);
      String aarPath = aar.toString().replace(File.separatorChar, '/');
      boolean isolated = isolate.stream().anyMatch(aarPath::contains);
      String pkg = null;
      List<String> rtxt = List.of();
      try (ZipFile z = new ZipFile(aar.toFile())) {
        for (ZipEntry e : Collections.list(z.entries())) {
          String en = e.getName();
          if (e.isDirectory()) continue;
          // Classes go to the test output only for test-only AARs, so main code never compiles
          // against classes that only tests have.
          if (en.equals("classes.jar") || (en.startsWith("libs/") && en.endsWith(".jar"))) {
            try (InputStream in = z.getInputStream(e)) {
              unpackJar(in, test ? testClasses : classes, extracted);
            }
          } else if (en.startsWith("res/")) {
            Path out = dir.resolve(en);
            Files.createDirectories(out.getParent());
            try (InputStream in = z.getInputStream(e)) {
              Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
          } else if (en.equals("AndroidManifest.xml")) {
            // The manifest is copied next to res and its package= names the R class this AAR's
            // R.txt belongs to.
            String m = new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
            Matcher mm = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(m);
            if (mm.find()) pkg = mm.group(1);
            Files.createDirectories(dir);
            Files.writeString(dir.resolve("AndroidManifest.xml"), m);
          } else if (en.equals("R.txt")) {
            rtxt = Arrays.asList(new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8).split("\n"));
          }
        }
      }
      // dirs and isolatedFlags are filled in step with each other, so index i in both refers to
      // the same AAR, even one with no res.
      dirs.add(dir);
      isolatedFlags.add(isolated);
      if (pkg != null) {
        Set<String> names = libR.computeIfAbsent(pkg, k -> new TreeSet<>());
        for (String line : rtxt) {
          String[] p = line.trim().split("\\s+");
          // An R.txt line such as "int id foo 0x7f0b0001" becomes "id foo", and "int[] styleable
          // Bar { ... }" becomes "styleable[] Bar", the same key format later built from the final
          // R.txt.
          if (p.length >= 3) names.add(p[0].equals("int[]") ? p[1] + "[] " + p[2] : p[1] + " " + p[2]);
        }
        // Only isolated packages that actually list fields look up prefixed names when their R is
        // written.
        if (isolated && !rtxt.isEmpty()) isolatedPkgs.add(pkg);
      }
    }
    // names (type/name) that the isolated AARs define: these get the prefix
    Set<String> isolatedNames = new HashSet<>();
    // Names from all isolated AARs are collected before any renaming, so a reference from one
    // isolated AAR to a resource of another is prefixed as well.
    for (int i = 0; i < dirs.size(); i++) {
      if (isolatedFlags.get(i) && Files.isDirectory(dirs.get(i).resolve("res"))) collectNames(dirs.get(i).resolve("res"), isolatedNames);
    }
    for (int i = 0; i < dirs.size(); i++) {
      Path res = dirs.get(i).resolve("res");
      if (!Files.isDirectory(res)) continue;
      // Renaming runs before fixRes, and fixRes still runs on isolated AARs because attrs are
      // never renamed and still compete with the app's and other AARs' definitions.
      if (isolatedFlags.get(i)) renameRes(res, isolatedNames, prefix);
      fixRes(res, definedAttrs);
      resDirs.add(res.toString());
    }
    // remove classes of AARs that were unpacked last time but are no longer dependencies
    Path extractedList = work.resolve("extracted-classes.txt");
    // The previous run's list of unpacked class files is compared with this run's set, and files
    // no longer produced are deleted.
    if (Files.exists(extractedList)) {
      for (String old : Files.readAllLines(extractedList)) {
        Path f = Paths.get(old);
        if (!extracted.contains(f)) Files.deleteIfExists(f);
      }
    }
    StringBuilder el = new StringBuilder();
    for (Path f : extracted) el.append(f).append('\n');
    Files.writeString(extractedList, el.toString());
    Files.createDirectories(classes);
    Files.createDirectories(testClasses);
    Files.writeString(classes.resolve(".aar-classes"), "unpacked by tools/AarRes.java\n");
    Files.writeString(testClasses.resolve(".aar-classes"), "unpacked by tools/AarRes.java\n");

    // aapt
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "--no-version-vectors", "-M", manifest.toString(), "-I", framework, "-J", rOut.toString(),
        "-F", apk.toString(), "--output-text-symbols", work.toString()));
    // App res comes first and is followed by the AAR res dirs in the same order they were
    // processed.
    if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
    for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
    Process p;
    try {
      // Stderr is merged into stdout so a single read drains all of aapt's output.
      p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    } catch (IOException e) {
      fail("cannot run " + aapt + " (" + e.getMessage() + "): apt-get install aapt android-framework-res");
      // fail exits the JVM; the return only tells the compiler that p is assigned on every path
      // that continues.
      return;
    }
    // The output is read to its end before waitFor, so aapt cannot block on a full pipe while this
    // process waits for it.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    if (rc != 0) {
      System.err.println(out);
      fail("aapt failed with exit code " + rc + " (command in " + work.resolve("aapt-command.txt") + ")");
    }
    if (!out.isBlank() && Boolean.parseBoolean(opt("verbose", "false"))) System.out.println(out);

    // final ids
    Map<String, String> ids = new HashMap<>();
    for (String line : Files.readAllLines(work.resolve("R.txt"))) {
      // Splitting into at most four parts keeps an array value such as "{ 0x7f010001, 0x7f010002
      // }" whole, so it can be pasted as an int[] initializer.
      String[] q = line.split(" ", 4);
      if (q.length < 4) continue;
      ids.put(q[0].equals("int[]") ? q[1] + "[] " + q[2] : q[1] + " " + q[2], q[3]);
    }
    String appPkg = appPackage(manifest);
    int written = 0, missing = 0;
    // packages whose R the sources already hold (e.g. a library's R$id kept as a source file)
    Set<String> skipR = new HashSet<>(Arrays.asList(opt("skipR", "").split(",")));
    for (Map.Entry<String, Set<String>> e : libR.entrySet()) {
      // The app's own R is written by aapt through -J; packages with no R.txt fields, or listed in
      // skipR, get no generated class.
      if (e.getValue().isEmpty() || e.getKey().equals(appPkg) || skipR.contains(e.getKey())) continue;
      Map<String, StringBuilder> byType = new TreeMap<>();
      boolean iso = isolatedPkgs.contains(e.getKey());
      for (String key : e.getValue()) {
        String[] tk = key.split(" ");
        String v = null;
        // For an isolated package, a renamed type is looked up under its prefixed name first;
        // "styleable Foo_bar" becomes "styleable support_Foo_bar", which matches aapt's name for
        // the attr index of the renamed styleable "support_Foo". Attrs and ids are never prefixed.
        if (iso && !tk[0].equals("attr") && !tk[0].equals("id")) v = ids.get(tk[0] + " " + prefix + tk[1]);
        // Falls back to the plain name, which covers names that were not renamed.
        if (v == null) v = ids.get(key);
        // A name whose resource is in no res dir is counted and left out, so the generated R has
        // only fields with real ids.
        if (v == null) {
          missing++;
          if (Boolean.parseBoolean(opt("verbose", "false"))) System.out.println("[AarRes] " + e.getKey() + ": no " + key);
          continue;
        }
        // Array keys are grouped with plain keys of the same type, so "styleable[] Bar" and
        // "styleable Bar_x" end up in one nested class "styleable".
        String type = tk[0].replace("[]", "");
        StringBuilder sb = byType.computeIfAbsent(type, k -> new StringBuilder());
        if (tk[0].endsWith("[]")) sb.append("    public static final int[] ").append(tk[1]).append(" = ").append(v).append(";\n");
        else sb.append("    public static final int ").append(tk[1]).append(" = ").append(v).append(";\n");
      }
      StringBuilder src = new StringBuilder("/* generated by tools/AarRes.java from the library's R.txt and the app's resource table */\n");
      src.append("package ").append(e.getKey()).append(";\n\npublic final class R {\n  private R() {}\n");
      for (Map.Entry<String, StringBuilder> t : byType.entrySet()) {
        src.append("  public static final class ").append(t.getKey()).append(" {\n    private ").append(t.getKey())
            .append("() {}\n").append(t.getValue()).append("  }\n");
      }
      src.append("}\n");
      // The R source goes into the package's directory under rOut, next to the app's R that aapt
      // wrote with -m.
      Path f = rOut.resolve(e.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(f.getParent());
      Files.writeString(f, src.toString());
      written++;
    }
    // The stamp is written last, so a run that fails part way is redone in full the next time.
    Files.writeString(stampFile, stamp);
    System.out.printf("[AarRes] %d AARs (%d test-only), %d res dirs, R for %s + %d library packages%s, %d ms%n",
        ordered.size(), testAars.size(), resDirs.size(), appPkg, written,
        missing > 0 ? " (" + missing + " names of library R.txt files that no AAR defines any more were left out)" : "", System.currentTimeMillis() - t0);
  }

  static void fail(String msg) {
    System.err.println("[AarRes] ERROR: " + msg);
    System.exit(1);
  }

  /**
   * Reads one classpath line written by dependency:build-classpath; a missing or empty file yields
   * an empty list, and jar entries are ignored.
   */
  static List<Path> readList(Path f) throws IOException {
    List<Path> r = new ArrayList<>();
    String s = Files.exists(f) ? Files.readString(f).trim() : "";
    if (s.isEmpty()) return r;
    for (String x : s.split(File.pathSeparator)) if (x.endsWith(".aar")) r.add(Paths.get(x));
    return r;
  }

  /**
   * Uses the same package= pattern as for AAR manifests; on no match fail exits before group(1)
   * could throw.
   */
  static String appPackage(Path manifest) throws IOException {
    Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
    if (!m.find()) fail("no package= in " + manifest);
    return m.group(1);
  }

  /**
   * Copies each class file and resource of a jar stream to dest, skipping the jar manifest and
   * multi-release versions so that AARs do not overwrite one another's copies of them.
   */
  static void unpackJar(InputStream in, Path dest, Set<Path> extracted) throws IOException {
    ZipInputStream z = new ZipInputStream(in);
    for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
      String en = e.getName();
      if (e.isDirectory() || en.equals("META-INF/MANIFEST.MF") || en.startsWith("META-INF/versions/")) continue;
      Path out = dest.resolve(en).normalize();
      // An entry whose normalized path lands outside dest is skipped.
      if (!out.startsWith(dest)) continue;
      Files.createDirectories(out.getParent());
      // Files.copy reads only the current entry from the ZipInputStream, so the loop continues
      // with the next entry.
      Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
      extracted.add(out);
    }
  }

  static void collectAppAttrs(Path res, Set<String> defined) throws Exception {
    if (!Files.isDirectory(res)) return;
    try (DirectoryStream<Path> ds = Files.newDirectoryStream(res, "values*")) {
      for (Path vd : ds) {
        try (DirectoryStream<Path> fs = Files.newDirectoryStream(vd, "*.xml")) {
          for (Path f : fs) {
            Document doc = parse(f);
            for (Element a : attrs(doc.getDocumentElement()))
              if (isDefinition(a) || !((Element) a.getParentNode()).getTagName().equals("declare-styleable")) defined.add(a.getAttribute("name"));
          }
        }
      }
    }
  }

  /**
   * Only direct children of the root and attrs nested one level in declare-styleable are returned;
   * attrs elsewhere are not seen.
   */
  static List<Element> attrs(Element root) {
    List<Element> r = new ArrayList<>();
    for (Node c = root.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (!(c instanceof Element)) continue;
      Element e = (Element) c;
      if (e.getTagName().equals("attr")) r.add(e);
      else if (e.getTagName().equals("declare-styleable")) {
        for (Node d = e.getFirstChild(); d != null; d = d.getNextSibling())
          if (d instanceof Element && ((Element) d).getTagName().equals("attr")) r.add((Element) d);
      }
    }
    return r;
  }

  /**
   * An attr is a definition if it has a format or any child element such as enum or flag;
   * otherwise it is a bare reference.
   */
  static boolean isDefinition(Element a) {
    if (a.hasAttribute("format")) return true;
    for (Node d = a.getFirstChild(); d != null; d = d.getNextSibling())
      if (d instanceof Element) return true; // <enum>/<flag>
    return false;
  }

  /**
   * Leaves a bare reference with only the name, so a styleable keeps its entry without defining
   * the attr a second time.
   */
  static void stripDefinition(Element a) {
    a.removeAttribute("format");
    while (a.getFirstChild() != null) a.removeChild(a.getFirstChild());
  }

  /**
   * Rewrites one AAR's res tree in place; for a non-android attr, only the AAR that first defines
   * it keeps that definition, and the names it defined are then added to definedAttrs.
   */
  static void fixRes(Path res, Set<String> definedAttrs) throws Exception {
    List<Path> files = new ArrayList<>();
    // Files are sorted so the definition an AAR keeps does not depend on directory listing order.
    try (var s = Files.walk(res)) { s.filter(f -> f.toString().endsWith(".xml")).sorted().forEach(files::add); }
    // Names defined earlier in this same AAR, such as values and values-v21, are kept, because
    // definedAttrs gains them only after the whole tree is done.
    Set<String> definedHere = new HashSet<>();
    for (Path f : files) {
      String dirName = f.getParent().getFileName().toString();
      if (dirName.startsWith("values")) {
        Document doc = parse(f);
        Element root = doc.getDocumentElement();
        boolean changed = false;
        for (Node c = root.getFirstChild(); c != null; ) {
          // The next sibling is taken first because replaceChild detaches c from the list.
          Node next = c.getNextSibling();
          if (c instanceof Element && ((Element) c).getTagName().equals("id")) { // aapt2-only shorthand
            Element e = (Element) c;
            Element item = doc.createElement("item");
            item.setAttribute("type", "id");
            item.setAttribute("name", e.getAttribute("name"));
            root.replaceChild(item, e);
            changed = true;
          }
          c = next;
        }
        for (Element a : attrs(root)) {
          String name = a.getAttribute("name");
          boolean inStyleable = ((Element) a.getParentNode()).getTagName().equals("declare-styleable");
          if (name.startsWith("android:")) {
            // Definitions of framework android:* attrs are stripped, turning them into references
            // to the framework's attrs.
            if (isDefinition(a)) { stripDefinition(a); changed = true; }
          } else if (isDefinition(a) || !inStyleable) { // a top-level <attr> always defines
            if (definedAttrs.contains(name) && !definedHere.contains(name)) {
              // A top-level duplicate is removed entirely, while a duplicate inside a styleable is
              // kept as a reference so the styleable's index array stays intact.
              if (inStyleable) stripDefinition(a); else a.getParentNode().removeChild(a);
              changed = true;
            } else {
              definedHere.add(name);
            }
          }
        }
        // Unchanged values files are not rewritten.
        if (changed) write(doc, f);
      } else {
        String s = Files.readString(f);
        // A forward reference such as android:layout_below="@id/x" becomes "@+id/x", which creates
        // the id if no earlier file has defined it.
        String t = s.replace("=\"@id/", "=\"@+id/");
        if (!t.equals(s)) Files.writeString(f, t);
      }
    }
    definedAttrs.addAll(definedHere);
  }

  // ---- isolation of one library family (e.g. support library 28 next to androidx) ----
  static final Set<String> RENAMED_TYPES = Set.of("anim", "animator", "array", "bool", "color", "dimen", "drawable",
      "font", "fraction", "integer", "interpolator", "layout", "menu", "mipmap", "plurals", "raw", "string", "style",
      "transition", "xml", "styleable");
  static final Pattern REF = Pattern.compile("@(\\+?)([a-z]+)/([A-Za-z0-9_.]+)");

  /**
   * Maps a values element to its resource type: for example, a string-array is an "array", and
   * "item type=dimen" is a "dimen".
   */
  static String valuesType(Element e) {
    String tag = e.getTagName();
    switch (tag) {
      case "item": return e.getAttribute("type");
      case "string-array": case "integer-array": case "array": return "array";
      case "declare-styleable": return "styleable";
      default: return tag;
    }
  }

  /**
   * Adds "type/name" for every renamable resource of a res tree, taking names from values elements
   * or file names; attrs and ids are never included.
   */
  static void collectNames(Path res, Set<String> names) throws Exception {
    List<Path> files = new ArrayList<>();
    try (var s = Files.walk(res)) { s.filter(Files::isRegularFile).forEach(files::add); }
    for (Path f : files) {
      String dir = f.getParent().getFileName().toString();
      // Qualifiers are cut off: "drawable-hdpi" gives type "drawable".
      String type = dir.contains("-") ? dir.substring(0, dir.indexOf('-')) : dir;
      if (type.equals("values")) {
        if (!f.toString().endsWith(".xml")) continue;
        Element root = parse(f).getDocumentElement();
        for (Node c = root.getFirstChild(); c != null; c = c.getNextSibling()) {
          if (!(c instanceof Element)) continue;
          String t = valuesType((Element) c);
          if (RENAMED_TYPES.contains(t)) names.add(t + "/" + ((Element) c).getAttribute("name"));
        }
      } else if (RENAMED_TYPES.contains(type)) {
        String fn = f.getFileName().toString();
        // The name is cut at the first dot, so "abc_btn.9.png" gives "drawable/abc_btn".
        names.add(type + "/" + (fn.contains(".") ? fn.substring(0, fn.indexOf('.')) : fn));
      }
    }
  }

  /**
   * Only references whose type/name is in names gain the prefix; "@+id/x" keeps "+" in group 1,
   * though ids are never in names.
   */
  static String rewriteRefs(String s, Set<String> names, String prefix) {
    Matcher m = REF.matcher(s);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      String rep = m.group();
      if (names.contains(m.group(2) + "/" + m.group(3))) rep = "@" + m.group(1) + m.group(2) + "/" + prefix + m.group(3);
      // quoteReplacement keeps a "$" or "\" in the text from being read as a group reference.
      m.appendReplacement(sb, Matcher.quoteReplacement(rep));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  static void rewriteTree(Node node, Set<String> names, String prefix) {
    if (node instanceof Element) {
      NamedNodeMap at = ((Element) node).getAttributes();
      for (int i = 0; i < at.getLength(); i++) {
        Attr a = (Attr) at.item(i);
        String v = rewriteRefs(a.getValue(), names, prefix);
        if (!v.equals(a.getValue())) a.setValue(v);
      }
    } else if (node instanceof Text) {
      String v = rewriteRefs(node.getNodeValue(), names, prefix);
      if (!v.equals(node.getNodeValue())) node.setNodeValue(v);
    }
    for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) rewriteTree(c, names, prefix);
  }

  /** Gives every resource of an isolated AAR (but attrs and ids) the prefix, and rewrites references to them. */
  static void renameRes(Path res, Set<String> names, String prefix) throws Exception {
    List<Path> files = new ArrayList<>();
    try (var s = Files.walk(res)) { s.filter(Files::isRegularFile).forEach(files::add); }
    for (Path f : files) {
      String dir = f.getParent().getFileName().toString();
      String type = dir.contains("-") ? dir.substring(0, dir.indexOf('-')) : dir;
      if (type.equals("values")) {
        if (!f.toString().endsWith(".xml")) continue;
        Document doc = parse(f);
        Element root = doc.getDocumentElement();
        for (Node c = root.getFirstChild(); c != null; c = c.getNextSibling()) {
          if (!(c instanceof Element)) continue;
          Element e = (Element) c;
          String t = valuesType(e);
          if (!RENAMED_TYPES.contains(t)) continue;
          String nm = e.getAttribute("name");
          // Every element of a renamed type is prefixed, whether or not it was collected from this
          // AAR.
          e.setAttribute("name", prefix + nm);
          if (t.equals("style") && e.hasAttribute("parent")) {
            String par = e.getAttribute("parent");
            String bare = par.startsWith("@style/") ? par.substring(7) : par;
            // A parent written bare ("Base.Foo") or as "@style/Base.Foo" becomes
            // "@style/support_Base.Foo"; rewriteTree then sees "style/support_Base.Foo", which is
            // not in names, so nothing is prefixed twice.
            if (!bare.isEmpty() && names.contains("style/" + bare)) e.setAttribute("parent", "@style/" + prefix + bare);
          }
        }
        rewriteTree(root, names, prefix);
        write(doc, f);
      } else {
        if (f.toString().endsWith(".xml")) {
          String s = Files.readString(f);
          String t = rewriteRefs(s, names, prefix);
          if (!t.equals(s)) Files.writeString(f, t);
        }
        // A file "layout/abc_bar.xml" becomes "layout/support_abc_bar.xml", which gives aapt the
        // prefixed resource name; files in other folders keep their names.
        if (RENAMED_TYPES.contains(type)) Files.move(f, f.resolveSibling(prefix + f.getFileName()));
      }
    }
  }

  static Document parse(Path f) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // Without namespaces, names such as "android:name" are matched as plain strings, as the attr
    // checks expect.
    dbf.setNamespaceAware(false);
    dbf.setCoalescing(false);
    dbf.setExpandEntityReferences(false);
    return dbf.newDocumentBuilder().parse(f.toFile());
  }

  static void write(Document doc, Path f) throws Exception {
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
    try (OutputStream o = Files.newOutputStream(f)) {
      t.transform(new DOMSource(doc), new StreamResult(o));
    }
  }

  /**
   * Returns a hex SHA-256 of everything the outputs depend on, including this script's source, so
   * editing the script also forces a rerun.
   */
  static String stamp(List<Path> a, List<Path> b, Path manifest, Path res, Path assets, String fw, String[] args) throws Exception {
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    md.update(String.join("\n", args).getBytes(StandardCharsets.UTF_8));
    for (Path p : a) md.update(p.toString().getBytes(StandardCharsets.UTF_8));
    // A zero byte separates the two lists, so moving an AAR from one list to the other changes the
    // hash.
    md.update((byte) 0);
    for (Path p : b) md.update(p.toString().getBytes(StandardCharsets.UTF_8));
    for (Path root : List.of(manifest, res, assets, Paths.get(fw))) {
      if (!Files.exists(root)) continue;
      try (var s = Files.walk(root)) {
        for (Path f : (Iterable<Path>) s.sorted()::iterator) {
          if (Files.isRegularFile(f)) {
            md.update(f.toString().getBytes(StandardCharsets.UTF_8));
            md.update(Long.toString(Files.getLastModifiedTime(f).toMillis()).getBytes());
            md.update(Long.toString(Files.size(f)).getBytes());
          }
        }
      }
    }
    Path self = Paths.get(opt("self", "tools/AarRes.java"));
    if (Files.exists(self)) md.update(Files.readAllBytes(self));
    return HexFormat.of().formatHex(md.digest());
  }

  /**
   * Paths are deleted in reverse sorted order, so each file is removed before the directory that
   * holds it.
   */
  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (var s = Files.walk(p)) {
      for (Path f : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
    }
  }
}
