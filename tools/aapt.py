#!/usr/bin/env python3
"""Build step: puts the unpacked AARs' classes on the class path and runs Debian's aapt.

usage: aapt.py <project dir> <build dir> <AndroidManifest.xml>

1. Each AAR that maven-dependency-plugin copied into <build>/aar-files is unpacked into
   <build>/aars/<artifact>/; its
   classes.jar and libs/*.jar, unzipped into <build>/classes (on the compile and test class paths).
2. Each AAR's res/ is copied into <build>/aar-res/<artifact>/ with the textual fixes that Android 10's
   aapt needs (see fix_values), folders for newer framework versions left out.
3. aapt makes R for the app's package and for each package named in .ci/r-packages.txt and each AAR's
   package (--extra-packages), into <build>/src-in, and the resource APK that Robolectric loads.
4. <build>/test-classes/com/android/tools/test_config.properties tells Robolectric where they are.
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# Framework folders aapt from Android 10 can't read (newer API levels).
NEWER = re.compile(r"-v(3[0-9])(\b|-|$)")
# Jar signatures and manifests stay out of the merged class folder.
SIGNATURE = re.compile(r"META-INF/(MANIFEST\.MF|.*\.(SF|RSA|DSA|EC))$")


def attrs_known():
    """Names of the framework's attributes that this aapt's framework-res knows."""
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"android:attr/(\w+)", out))


def fix_values(text, known):
    # <macro> entries are newer than this aapt.
    text = re.sub(r"<macro\b[^>]*>.*?</macro>", "", text, flags=re.S)
    text = re.sub(r"<macro\b[^>]*/>", "", text)
    # aapt takes <item type="id" name="x"/>, not <id name="x"/>.
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', text)
    # Items and attributes that name framework attributes newer than this aapt.
    def unknown(name):
        return name not in known

    text = re.sub(r"<item\s+name=\"android:(\w+)\"[^>]*>.*?</item>",
                  lambda m: "" if unknown(m.group(1)) else m.group(0), text, flags=re.S)
    text = re.sub(r"<item\s+name=\"android:(\w+)\"[^>]*/>",
                  lambda m: "" if unknown(m.group(1)) else m.group(0), text)
    text = re.sub(r"<attr\s+name=\"android:(\w+)\"\s*/>",
                  lambda m: "" if unknown(m.group(1)) else m.group(0), text)
    # A styleable may not give a framework attribute a format.
    text = re.sub(r"<attr\s+format=\"[^\"]*\"\s+name=\"(android:\w+)\"\s*/>", r'<attr name="\1"/>', text)
    return dedupe_styleable_attrs(text)


def dedupe_styleable_attrs(text):
    """A styleable may name one attribute only once for this aapt."""
    def one(m):
        seen = set()
        def attr(a):
            key = a.group(1)
            if key in seen:
                return ""
            seen.add(key)
            return a.group(0)
        return re.sub(r"<attr\s+name=\"([^\"]+)\"\s*/>", attr, m.group(0))
    return re.sub(r"<declare-styleable\b.*?</declare-styleable>", one, text, flags=re.S)


def fix_xml(text, known):
    # Attributes newer than this aapt's framework are dropped from layouts and drawables.
    text = re.sub(r"\s+android:(\w+)=\"[^\"]*\"",
                  lambda m: m.group(0) if m.group(1) in known else "", text)
    # A forward @id/ reference needs @+id/ for this aapt.
    return re.sub(r"\"@id/", "\"@+id/", text)


def copy_res(src, dst, known):
    for folder in sorted(os.listdir(src)):
        if NEWER.search(folder):
            continue
        sdir = os.path.join(src, folder)
        if not os.path.isdir(sdir):
            continue
        ddir = os.path.join(dst, folder)
        os.makedirs(ddir, exist_ok=True)
        for name in os.listdir(sdir):
            s, d = os.path.join(sdir, name), os.path.join(ddir, name)
            if name.endswith(".xml"):
                with open(s, encoding="utf-8") as f:
                    text = f.read()
                text = fix_values(text, known) if folder.startswith("values") else fix_xml(text, known)
                with open(d, "w", encoding="utf-8") as f:
                    f.write(text)
            else:
                shutil.copyfile(s, d)


# Styleable entries of framework attributes newer than this aapt (left out of the resources above),
# which library code reads through R: styleable -> (attribute, its id in the framework Robolectric runs).
NEWER_STYLEABLE_ATTRS = {"ColorStateListItem": ("lStar", 0x0101063b)}


def add_newer_attrs(path):
    """Puts the left-out framework attributes back into R's styleables, the array kept sorted."""
    text = open(path).read()
    changed = False
    for styleable, (attr, attr_id) in NEWER_STYLEABLE_ATTRS.items():
        m = re.search(r"public static final int\[\] %s = \{([^}]*)\};" % styleable, text)
        if not m or ("%s_android_%s" % (styleable, attr)) in text:
            continue
        ids = [int(x, 16) for x in re.findall(r"0x[0-9a-fA-F]+", m.group(1))]
        new_ids = sorted(ids + [attr_id])
        moved = {i: new_ids.index(v) for i, v in enumerate(ids)}
        array = "public static final int[] %s = {\n            %s\n        };" % (
            styleable, ", ".join("0x%08x" % v for v in new_ids))
        text = text[:m.start()] + array + text[m.end():]
        text = re.sub(r"(public static final int %s_\w+\s*=\s*)(\d+);" % styleable,
                      lambda f: "%s%d;" % (f.group(1), moved[int(f.group(2))]), text)
        text = text.replace(array, array + "\n        public static final int %s_android_%s=%d;" % (
            styleable, attr, new_ids.index(attr_id)), 1)
        changed = True
    if changed:
        open(path, "w").write(text)


def manifest_package(path):
    with open(path, encoding="utf-8") as f:
        m = re.search(r"package=\"([^\"]+)\"", f.read())
    return m.group(1) if m else None


def main():
    project, build = sys.argv[1], sys.argv[2]
    aars = os.path.join(build, "aars")
    files = os.path.join(build, "aar-files")
    for f in sorted(os.listdir(files)) if os.path.isdir(files) else []:
        target = os.path.join(aars, f[:-4])
        if f.endswith(".aar") and not os.path.isdir(target):
            with zipfile.ZipFile(os.path.join(files, f)) as z:
                z.extractall(target)
    classes = os.path.join(build, "classes")
    os.makedirs(classes, exist_ok=True)
    known = attrs_known()
    res_dirs, packages, assets = [], [], []
    for name in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
        aar = os.path.join(aars, name)
        jars = [os.path.join(aar, "classes.jar")]
        libs = os.path.join(aar, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
        stamp = os.path.join(classes, ".aar-" + name)
        if not os.path.exists(stamp):
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        for member in z.namelist():
                            if not member.endswith("/") and not SIGNATURE.match(member):
                                z.extract(member, classes)
            open(stamp, "w").close()
        res = os.path.join(aar, "res")
        if os.path.isdir(res) and os.listdir(res):
            dst = os.path.join(build, "aar-res", name)
            if not os.path.isdir(dst):
                copy_res(res, dst, known)
            res_dirs.append(dst)
            pkg = manifest_package(os.path.join(aar, "AndroidManifest.xml"))
            if pkg:
                packages.append(pkg)
        if os.path.isdir(os.path.join(aar, "assets")):
            assets.append(os.path.join(aar, "assets"))

    manifest = sys.argv[3]
    app_pkg = manifest_package(manifest)
    listed = os.path.join(project, ".ci", "r-packages.txt")
    if os.path.exists(listed):
        with open(listed) as f:
            packages += [l.strip() for l in f if l.strip() and not l.startswith("#")]
    packages = sorted(set(p for p in packages if p != app_pkg))

    merged_assets = os.path.join(build, "assets")
    shutil.rmtree(merged_assets, ignore_errors=True)
    os.makedirs(merged_assets)
    for a in assets + [os.path.join(project, "src", "main", "assets")]:
        if os.path.isdir(a):
            shutil.copytree(a, merged_assets, dirs_exist_ok=True)

    gen = os.path.join(build, "src-in")
    apk = os.path.join(build, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", FRAMEWORK, "-J", gen, "-F", apk, "-A", merged_assets,
           "-S", os.path.join(project, "src", "main", "res")]
    for d in res_dirs:
        cmd += ["-S", d]
    if packages:
        cmd += ["--extra-packages", ":".join(packages)]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit(r.returncode)

    for root, _, names in os.walk(gen):
        if "R.java" in names:
            add_newer_attrs(os.path.join(root, "R.java"))

    cfg_dir = os.path.join(build, "test-classes", "com", "android", "tools")
    os.makedirs(cfg_dir, exist_ok=True)
    with open(os.path.join(cfg_dir, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % manifest)
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_merged_assets=%s\n" % merged_assets)
        f.write("android_custom_package=%s\n" % app_pkg)


if __name__ == "__main__":
    main()
