#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): what the Android Gradle plugin would do here.

1. Unpacks each AAR's classes.jar (copied to target/aar by Maven) into target/classes, as an APK holds
   its libraries, and its res/ into target/aar-res, normalised for Debian's aapt (v1).
2. Runs aapt: R.java for the app and for each library package, and the resources apk that Robolectric
   reads in its binary resource mode (com/android/tools/test_config.properties).
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
TARGET = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "org.selvania.player"


def framework_attrs():
    dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"android:attr/([A-Za-z0-9_]+)", dump))


def normalise_values(text, known, missing):
    # aapt v1 knows neither <macro> nor <id name=.../>.
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", text)
    text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
    # Nor a format given to a framework attribute, nor a fraction written as a dimen.
    text = re.sub(r'<attr format="[^"]+" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    # Attributes repeated inside one declare-styleable: keep the first.
    def dedupe(m):
        seen = set()

        def one(a):
            name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
            if name in seen:
                return ""
            seen.add(name)
            return a.group(0)
        return re.sub(r'<attr\s[^>]*?(/>|>.*?</attr>)', one, m.group(0), flags=re.S)
    text = re.sub(r"<declare-styleable[^>]*>.*?</declare-styleable>", dedupe, text, flags=re.S)
    # A framework attribute newer than that apk becomes an app attribute whose R field has the same
    # name (Styleable_android_x), so that library code finds its index; it is never set.
    def newer(m):
        if m.group(1) in known:
            return m.group(0)
        missing.add(m.group(1))
        return '<attr name="android_%s"' % m.group(1)
    return re.sub(r'<attr name="android:([A-Za-z0-9_]+)"', newer, text)


def unpack_classes(aar, into):
    with zipfile.ZipFile(aar) as z:
        jar = z.open("classes.jar")
        with zipfile.ZipFile(jar) as cz:
            for entry in cz.namelist():
                if entry.endswith(".kotlin_module") or entry.endswith(".class") and not entry.startswith("META-INF/"):
                    cz.extract(entry, into)


def unpack_aars():
    aars = sorted(f for f in os.listdir(os.path.join(TARGET, "aar")) if f.endswith(".aar"))
    classes = os.path.join(TARGET, "classes")
    res_root = os.path.join(TARGET, "aar-res")
    stamp = os.path.join(res_root, ".stamp")
    packages, res_dirs = [], []
    macros = {}
    # Unpacked again whenever the set of AARs changes.
    fresh = not os.path.exists(stamp) or open(stamp).read() != "\n".join(aars)
    if fresh:
        shutil.rmtree(res_root, ignore_errors=True)
    for aar in aars:
        name = aar[:-4]
        res_dir = os.path.join(res_root, name, "res")
        with zipfile.ZipFile(os.path.join(TARGET, "aar", aar)) as z:
            manifest = z.read("AndroidManifest.xml").decode()
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
            if not fresh:
                if os.path.isdir(res_dir):
                    res_dirs.append(res_dir)
                continue
            if "classes.jar" in z.namelist():
                unpack_classes(os.path.join(TARGET, "aar", aar), classes)
            for entry in z.namelist():
                # Debian's framework-res.apk is API 29: newer qualifiers name attributes it lacks.
                level = re.search(r"-v(\d+)/", entry)
                if level and int(level.group(1)) > 29:
                    continue
                if entry.startswith("res/") and not entry.endswith("/"):
                    z.extract(entry, os.path.join(res_root, name))
                    if entry.startswith("res/values") and entry.endswith(".xml"):
                        text = z.read(entry).decode()
                        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                            macros[m.group(1)] = m.group(2).strip()
            if os.path.isdir(res_dir):
                res_dirs.append(res_dir)
    if fresh:
        known, missing = framework_attrs(), set()
        for res_dir in res_dirs:
            for d, _, files in os.walk(res_dir):
                for f in files:
                    if not f.endswith(".xml"):
                        continue
                    path = os.path.join(d, f)
                    with open(path, encoding="utf-8") as fh:
                        text = fh.read()
                    new = re.sub(r"@macro/([A-Za-z0-9_]+)", lambda m: macros[m.group(1)], text)
                    if os.path.basename(d).startswith("values"):
                        new = normalise_values(new, known, missing)
                    else:
                        new = new.replace('"@id/', '"@+id/')
                    if new != text:
                        with open(path, "w", encoding="utf-8") as fh:
                            fh.write(new)
        compat = os.path.join(res_root, "compat/res/values")
        os.makedirs(compat)
        with open(os.path.join(compat, "attrs.xml"), "w") as fh:
            fh.write("<resources>\n%s</resources>\n" % "".join(
                '    <attr name="android_%s" format="reference|string|integer|float|boolean|color|dimension" />\n'
                % a for a in sorted(missing)))
        test_aars = os.path.join(TARGET, "aar/test")
        for aar in sorted(os.listdir(test_aars)):
            unpack_classes(os.path.join(test_aars, aar), os.path.join(TARGET, "test-classes"))
        with open(stamp, "w") as fh:
            fh.write("\n".join(aars))
    res_dirs.append(os.path.join(res_root, "compat/res"))
    return sorted(set(packages) - {PACKAGE}), res_dirs


def run_aapt(packages, res_dirs):
    gen = os.path.join(TARGET, "generated-sources/r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(TARGET, "resources.ap_")
    manifest = os.path.join(ROOT, "src/main/AndroidManifest.xml")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-J", gen, "-M", manifest, "-I", FRAMEWORK, "-F", apk,
           "--extra-packages", ":".join(packages)]
    for d in [os.path.join(ROOT, "src/main/res")] + res_dirs:
        if os.path.isdir(d):
            cmd += ["-S", d]
    assets = os.path.join(ROOT, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    subprocess.run(cmd, check=True)
    config = os.path.join(TARGET, "test-classes/com/android/tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as fh:
        fh.write("android_resource_apk=%s\n" % apk)
        fh.write("android_merged_manifest=%s\n" % manifest)
        fh.write("android_merged_assets=%s\n" % assets)
        fh.write("android_custom_package=%s\n" % PACKAGE)


if __name__ == "__main__":
    run_aapt(*unpack_aars())
