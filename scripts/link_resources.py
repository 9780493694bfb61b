#!/usr/bin/env python3
"""Build step (initialize phase): puts the Android libraries (AARs) into the build.

For every AAR that Maven copied to target/aars:
  - its classes.jar and libs/*.jar are unpacked into target/classes (compile and test classpath);
  - its res/ is copied, normalised for Debian's aapt v1 and framework-res.apk (API 29).
Then aapt links the app's src/main/res and AndroidManifest.xml with every library's res/ into
target/resources.ap_ and writes R for the app and for each library package, and Robolectric gets
com/android/tools/test_config.properties pointing at them.

Attributes of the android namespace that framework-res.apk (API 29) lacks are left out of the
libraries' styleables for aapt, then put back into every generated R with their ids from the
android-all jar (SDK 35), which is what Robolectric runs: library code reads those index fields.

Usage: link_resources.py <project dir> <target dir> <android-all jar>
"""
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "org.caltevex.mygram"

base, target, android_all = sys.argv[1], sys.argv[2], sys.argv[3]
aars = os.path.join(target, "aars")
unpacked = os.path.join(target, "aar-res")
classes = os.path.join(target, "classes")
gen = os.path.join(target, "generated-sources", "r")


def unpack_jar(data, dest):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.infolist():
            name = entry.filename
            if entry.is_dir() or name in ("META-INF/MANIFEST.MF", "module-info.class") \
                    or name.startswith("META-INF/versions/"):
                continue
            path = os.path.join(dest, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as out:
                out.write(jar.read(entry))


def framework_attrs():
    dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"spec resource 0x[0-9a-f]+ android:attr/(\w+)", dump))


def runtime_attrs():
    dump = subprocess.run(["javap", "-constants", "-cp", android_all, "android.R$attr"],
                          capture_output=True, text=True, check=True).stdout
    return {name: int(value) for name, value in re.findall(r"static final int (\w+) = (\d+);", dump)}


def api_level(folder):
    match = re.search(r"-v(\d+)(-|$)", folder)
    return int(match.group(1)) if match else 0


def normalise(text, folder, macros, known, dropped):
    # 1. <id name="x"/> becomes <item type="id" name="x"/>
    text = re.sub(r"<id(\s[^>]*?)/>", r'<item type="id"\1/>', text)
    text = re.sub(r"<id(\s[^>]*?)>(.*?)</id>", r'<item type="id"\1>\2</item>', text, flags=re.S)
    # 2. macros dropped, their uses replaced by their values
    text = re.sub(r"<macro\s[^>]*?>.*?</macro>", "", text, flags=re.S)
    text = re.sub(r"@macro/(\w+)", lambda m: macros.get(m.group(1), m.group(0)), text)
    # 3. in library layouts "@id/ becomes "@+id/
    if folder.startswith("layout"):
        text = text.replace('"@id/', '"@+id/')
    # 5. fraction dimens
    text = re.sub(r'<dimen(\s+name="[^"]+")>([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction"\1>\2</item>', text)
    # 6. android: attrs lose their format; unknown ones are dropped from styleables and styles
    text = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:\w+)"', r'<attr name="\1"', text)
    text = re.sub(r'<attr\s+name="(android:\w+)"\s+format="[^"]*"', r'<attr name="\1"', text)

    def drop_unknown(match):
        return match.group(0) if match.group(2) in known else ""

    def styleable(match):
        for attr in re.findall(r'<attr\s+name="android:(\w+)"', match.group(2)):
            if attr not in known:
                dropped.setdefault(match.group(1), set()).add(attr)
        body = re.sub(r'<attr\s+name="(android:(\w+))"\s*/>', drop_unknown, match.group(2))
        body = re.sub(r'<attr\s+name="(android:(\w+))"\s*>.*?</attr>', drop_unknown, body, flags=re.S)
        return match.group(0).replace(match.group(2), body)
    text = re.sub(r'<declare-styleable\s+name="(\w+)"\s*>(.*?)</declare-styleable>', styleable, text, flags=re.S)
    text = re.sub(r'<item\s+name="(android:(\w+))"\s*>.*?</item>', drop_unknown, text, flags=re.S)
    return text


def restore_attrs(path, dropped, ids):
    """Puts the dropped android attrs back into the styleables of one generated R.java."""
    text = open(path, encoding="utf-8").read()
    arrays = dict(re.findall(r"public static final int\[\] (\w+) = \{([^}]*)\};", text))
    for name, attrs in dropped.items():
        if name not in arrays:
            continue
        values = [int(v, 16) for v in re.findall(r"0x[0-9a-fA-F]+", arrays[name])]
        fields = re.findall(r"public static int (%s_(\w+)) = (\d+);" % name, text)
        # A field of a longer styleable (Name_Other...) is not this one's when its index is out of range
        entries = {suffix: values[int(index)] for _, suffix, index in fields
                   if int(index) < len(values) and not any(
                       s != name and s.startswith(name + "_") and (name + "_" + suffix).startswith(s + "_")
                       for s in arrays)}
        for attr in attrs:
            if attr in ids:
                entries["android_" + attr] = ids[attr]
        order = sorted(entries, key=lambda key: entries[key])
        text = re.sub(r"(public static final int\[\] %s = \{)[^}]*(\};)" % name,
                      lambda m: m.group(1) + "\n            " + ", ".join("0x%08x" % entries[k] for k in order)
                      + "\n        " + m.group(2), text)
        for index, suffix in enumerate(order):
            field = "public static int %s_%s = " % (name, suffix)
            if field in text:
                text = re.sub(re.escape(field) + r"\d+;", field + "%d;" % index, text)
            else:
                text = text.replace("public static final int[] %s = {" % name,
                                    field + "%d;\n        public static final int[] %s = {" % (index, name), 1)
    open(path, "w", encoding="utf-8").write(text)


def main():
    known = framework_attrs()
    os.makedirs(classes, exist_ok=True)
    stamp = os.path.join(target, "aars.unpacked")
    names = "\n".join(sorted(os.listdir(aars)))
    # Fresh only when the same AARs were unpacked and none changed since (a newly declared AAR keeps
    # its repository mtime, so the names are compared too).
    fresh = os.path.exists(stamp) and open(stamp).read() == names and all(
        os.path.getmtime(os.path.join(aars, n)) <= os.path.getmtime(stamp) for n in os.listdir(aars))
    libs = []
    for name in sorted(os.listdir(aars)):
        if not name.endswith(".aar"):
            continue
        with zipfile.ZipFile(os.path.join(aars, name)) as aar:
            manifest = aar.read("AndroidManifest.xml").decode("utf-8")
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            for entry in [] if fresh else aar.namelist():
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    unpack_jar(aar.read(entry), classes)
            res = [e for e in aar.namelist() if e.startswith("res/") and not e.endswith("/")]
            if not res:
                continue
            libs.append((name[:-4], package, {e: aar.read(e) for e in res}))

    open(stamp, "w").write(names)
    macros = {}
    for _, _, files in libs:
        for entry, data in files.items():
            if entry.startswith("res/values"):
                for key, value in re.findall(r'<macro\s+name="(\w+)"\s*>(.*?)</macro>', data.decode("utf-8", "replace"), re.S):
                    macros[key] = value.strip()

    shutil.rmtree(unpacked, ignore_errors=True)
    res_dirs, packages, dropped = [], [], {}
    for lib, package, files in libs:
        lib_res = os.path.join(unpacked, lib, "res")
        for entry, data in files.items():
            folder = entry.split("/")[1]
            # 4. folders for API 30 and higher are dropped
            if api_level(folder) >= 30:
                continue
            path = os.path.join(unpacked, lib, entry)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            if entry.endswith(".xml"):
                data = normalise(data.decode("utf-8"), folder, macros, known, dropped).encode("utf-8")
            with open(path, "wb") as out:
                out.write(data)
        if os.path.isdir(lib_res):
            res_dirs.append(lib_res)
            if package not in packages and package != APP_PACKAGE:
                packages.append(package)

    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(target, "resources.ap_")
    manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
    assets = os.path.join(base, "src", "main", "assets")
    command = ["aapt", "package", "-f", "-m", "-J", gen, "-M", manifest]
    app_res = os.path.join(base, "src", "main", "res")
    if os.path.isdir(app_res):
        command += ["-S", app_res]
    for res in res_dirs:
        command += ["-S", res]
    if os.path.isdir(assets):
        command += ["-A", assets]
    command += ["--auto-add-overlay", "-I", FRAMEWORK, "-F", apk, "--non-constant-id",
                "--extra-packages", ":".join(packages)]
    subprocess.run(command, check=True)

    ids = runtime_attrs()
    for folder, _, files in os.walk(gen):
        for name in files:
            restore_attrs(os.path.join(folder, name), dropped, ids)

    config = os.path.join(classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as out:
        out.write("android_merged_manifest=%s\n" % manifest)
        out.write("android_merged_assets=%s\n" % assets)
        out.write("android_resource_apk=%s\n" % apk)
        out.write("android_custom_package=%s\n" % APP_PACKAGE)


main()
