#!/usr/bin/env python3
"""Android step of the Maven build (no Android SDK, no Gradle): run by exec-maven-plugin
in generate-sources, after maven-dependency-plugin copied the AARs to target/aar/{main,test}.

1. Unpacks every AAR to target/aar/unpacked/<name>/ and extracts its classes.jar (and
   libs/*.jar) into target/classes (main AARs) or target/test-classes (test-only AARs),
   which is how their classes reach javac's and Surefire's class paths.
2. Copies each library's res/ to target/aar/res/<name>/, rewritten so that Debian's aapt v1
   (10.0.0) can link it against the API-29 framework-res.apk (see fix_values/fix_xml).
3. Runs aapt once over the app's res/ and all library res/ dirs: writes R.java for the app
   package and (--extra-packages) for every library package, all with the same ids, into
   target/generated-sources/aapt, and the binary resource table + assets to
   target/resources.ap_ (what Robolectric loads; see test_config.properties).

Usage: android_prep.py --target DIR --manifest FILE --res DIR [--assets DIR]
                       [--own-packages a.b:c.d] [--aapt aapt] [--framework framework-res.apk] [--max-api 29]
"""
import argparse
import os
import re
import shutil
import subprocess
import sys
import zipfile

ANDROID_NS = 'http://schemas.android.com/apk/res/android'


def log(msg):
    print('[android_prep] ' + msg, flush=True)


# ---------------------------------------------------------------- AARs ----

def unpack_aars(aar_dir, unpacked_root, classes_dir):
    """Unzip each .aar in aar_dir; copy its classes into classes_dir. Returns [(name, dir)]."""
    libs = []
    if not os.path.isdir(aar_dir):
        return libs
    os.makedirs(classes_dir, exist_ok=True)
    for fn in sorted(os.listdir(aar_dir)):
        if not fn.endswith('.aar'):
            continue
        name = fn[:-4]
        dest = os.path.join(unpacked_root, name)
        if os.path.isdir(dest):
            shutil.rmtree(dest)
        with zipfile.ZipFile(os.path.join(aar_dir, fn)) as z:
            z.extractall(dest)
        jars = [os.path.join(dest, 'classes.jar')]
        libdir = os.path.join(dest, 'libs')
        if os.path.isdir(libdir):
            jars += [os.path.join(libdir, j) for j in sorted(os.listdir(libdir)) if j.endswith('.jar')]
        for jar in jars:
            if os.path.exists(jar):
                extract_classes(jar, classes_dir)
        libs.append((name, dest))
    return libs


def extract_classes(jar, classes_dir):
    with zipfile.ZipFile(jar) as z:
        for info in z.infolist():
            n = info.filename
            if info.is_dir() or n.endswith('module-info.class') or n == 'META-INF/MANIFEST.MF':
                continue
            out = os.path.join(classes_dir, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with z.open(info) as src, open(out, 'wb') as dst:
                shutil.copyfileobj(src, dst)


def manifest_package(manifest):
    m = re.search(r'\bpackage\s*=\s*"([^"]+)"', open(manifest, encoding='utf-8').read())
    return m.group(1) if m else None


# ------------------------------------------------------ framework names ----

def framework_public(aapt, framework, cache):
    """Set of 'type/name' public resources of framework-res.apk (e.g. 'attr/lStar')."""
    if os.path.exists(cache) and os.path.getmtime(cache) >= os.path.getmtime(framework):
        return set(open(cache, encoding='utf-8').read().split())
    out = subprocess.run([aapt, 'dump', 'resources', framework], check=True,
                         stdout=subprocess.PIPE, universal_newlines=True).stdout
    names = set()
    for m in re.finditer(r'spec resource 0x[0-9a-f]+ android:([a-z-]+/[A-Za-z0-9_.]+): flags=0x([0-9a-f]+)', out):
        if int(m.group(2), 16) & 0x40000000:  # SPEC_PUBLIC
            names.add(m.group(1))
    with open(cache, 'w', encoding='utf-8') as f:
        f.write('\n'.join(sorted(names)))
    return names


# ------------------------------------------------------------ res fixes ----

class ResFixer:
    """Rewrites AAR resources (written for aapt2 and a recent compileSdk) for aapt v1 + API 29."""

    def __init__(self, fw_public, max_api):
        self.fw = fw_public
        self.max_api = max_api
        self.macros = {}
        self.placeholders = set()   # 'android_X' attrs declared in the compat values file
        self.counts = {}

    def count(self, what, n=1):
        self.counts[what] = self.counts.get(what, 0) + n

    def fw_has(self, typ, name):
        return '%s/%s' % (typ, name) in self.fw

    def collect_macros(self, res_dirs):
        # aapt2-only <macro name="m">value</macro>, used as @macro/m
        for res in res_dirs:
            for d in os.listdir(res):
                if d.startswith('values'):
                    for f in os.listdir(os.path.join(res, d)):
                        t = open(os.path.join(res, d, f), encoding='utf-8').read()
                        for m in re.finditer(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', t, re.S):
                            self.macros[m.group(1)] = m.group(2).strip()

    def expand_macros(self, t):
        for _ in range(10):
            n = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: self.macros.get(m.group(1), m.group(0)), t)
            if n == t:
                return t
            self.count('@macro references inlined')
            t = n
        return t

    def unknown_fw_ref(self, s):
        """True if s refers to a framework resource that framework-res.apk lacks or hides."""
        for m in re.finditer(r'[@?]\*?android:(?:([a-z-]+)/)?([A-Za-z0-9_.]+)', s):
            typ = m.group(1) or 'attr'
            if not self.fw_has(typ, m.group(2)):
                return True
        return False

    def fix_values(self, t):
        t = self.expand_macros(t)
        t, n = re.subn(r'\s*<macro\s+name="[^"]+"\s*>.*?</macro>', '', t, flags=re.S)
        self.count('<macro> removed', n)
        # <id name="x"/> is aapt2 shorthand for <item type="id" name="x"/>
        t, n = re.subn(r'<id\s+name="([^"]+)"\s*(?:/>|>\s*</id>)', r'<item type="id" name="\1"/>', t)
        self.count('<id> -> <item type="id">', n)
        # aapt2 accepts a fraction in <dimen>; aapt v1 needs an explicit format
        t, n = re.subn(r'<dimen\s+name="([^"]+)"\s*>\s*(-?[0-9.]+%p?)\s*</dimen>',
                       r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
        self.count('fraction <dimen> -> <item format="fraction">', n)
        t = re.sub(r'<declare-styleable\b[^>]*>.*?</declare-styleable>', self.fix_styleable, t, flags=re.S)
        # style items for framework attrs newer than the framework (or whose value is)
        def item(m):
            name, value = m.group(1), m.group(2)
            if (name.startswith('android:') and not self.fw_has('attr', name[8:])) or self.unknown_fw_ref(value):
                self.count('style <item> dropped (API > %d)' % self.max_api)
                return ''
            return m.group(0)
        t = re.sub(r'\s*<item\s+name="([^"]+)"\s*>(.*?)</item>', item, t, flags=re.S)
        return t

    def fix_styleable(self, m):
        out, seen = [], set()
        for line in m.group(0).split('\n'):
            a = re.search(r'^\s*<attr\b[^>]*\bname="([^"]+)"[^>]*/>\s*$', line)
            if a:
                name = a.group(1)
                if name in seen:                       # aapt v1: "already defined"
                    self.count('duplicate styleable attr dropped')
                    continue
                seen.add(name)
                if name.startswith('android:'):
                    # aapt v1 rejects a format on a framework attr inside a styleable
                    line = re.sub(r'\s+format="[^"]*"', '', line)
                    if not self.fw_has('attr', name[8:]):
                        # Framework attr newer than API 29 (e.g. android:lStar). Keep the R field
                        # <Styleable>_android_<name> that library code reads by declaring a local
                        # attr of that name instead: never set, so hasValue() is false.
                        ph = 'android_' + name[8:]
                        self.placeholders.add(ph)
                        line = re.sub(r'name="android:[^"]+"', 'name="%s"' % ph, line)
                        self.count('styleable android:attr > API %d -> placeholder' % self.max_api)
            out.append(line)
        return '\n'.join(out)

    def fix_xml(self, t):
        t = self.expand_macros(t)
        # aapt2 resolves forward references @id/x to ids declared later in the file; aapt v1 needs @+id
        t, n = re.subn(r'"@id/', '"@+id/', t)
        self.count('@id/ -> @+id/', n)
        # attributes in the android namespace that framework-res.apk lacks
        def attr(m):
            if not self.fw_has('attr', m.group(1)) or self.unknown_fw_ref(m.group(2)):
                self.count('android:attr (API > %d) dropped from xml' % self.max_api)
                return ''
            return m.group(0)
        t = re.sub(r'\s+android:([A-Za-z_]+)\s*=\s*"([^"]*)"', attr, t)
        return t

    def copy_res(self, src, dst):
        for d in sorted(os.listdir(src)):
            api = re.search(r'-v(\d+)(?:-|$)', d)
            if api and int(api.group(1)) > self.max_api:
                self.count('res dirs for API > %d skipped' % self.max_api)
                continue
            os.makedirs(os.path.join(dst, d), exist_ok=True)
            for f in os.listdir(os.path.join(src, d)):
                s, o = os.path.join(src, d, f), os.path.join(dst, d, f)
                if f.endswith('.xml'):
                    t = open(s, encoding='utf-8').read()
                    t = self.fix_values(t) if d.startswith('values') else self.fix_xml(t)
                    with open(o, 'w', encoding='utf-8') as fh:
                        fh.write(t)
                else:
                    shutil.copyfile(s, o)

    def write_placeholders(self, res_dir):
        os.makedirs(os.path.join(res_dir, 'values'), exist_ok=True)
        with open(os.path.join(res_dir, 'values', 'aapt_compat_attrs.xml'), 'w', encoding='utf-8') as f:
            f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
            for ph in sorted(self.placeholders):
                f.write('    <attr name="%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/>\n' % ph)
            f.write('</resources>\n')


# ----------------------------------------------------------------- main ----

def main():
    ap = argparse.ArgumentParser()
    ap.add_argument('--target', required=True)
    ap.add_argument('--manifest', required=True)
    ap.add_argument('--res', required=True)
    ap.add_argument('--assets')
    ap.add_argument('--aapt', default='aapt')
    ap.add_argument('--framework', default='/usr/share/android-framework-res/framework-res.apk')
    ap.add_argument('--max-api', type=int, default=29, help='API level of --framework')
    ap.add_argument('--own-packages', default='',
                    help="the app's own code packages that read its R (':'-separated)")
    ap.add_argument('--full-library-r', action='store_true',
                    help="keep aapt's full R.java copy per library package (slower javac)")
    args = ap.parse_args()

    for tool in (args.aapt,):
        if not shutil.which(tool):
            sys.exit('android_prep: %s not found: run tools/install-android-tools.sh' % tool)
    if not os.path.exists(args.framework):
        sys.exit('android_prep: %s not found: run tools/install-android-tools.sh' % args.framework)

    t = args.target
    aar_root = os.path.join(t, 'aar')
    unpacked = os.path.join(aar_root, 'unpacked')
    libs = unpack_aars(os.path.join(aar_root, 'main'), unpacked, os.path.join(t, 'classes'))
    test_libs = unpack_aars(os.path.join(aar_root, 'test'), unpacked, os.path.join(t, 'test-classes'))
    log('unpacked %d main and %d test AARs' % (len(libs), len(test_libs)))

    fixer = ResFixer(framework_public(args.aapt, args.framework, os.path.join(aar_root, 'framework-public.txt')),
                     args.max_api)
    fixed_root = os.path.join(aar_root, 'res')
    if os.path.isdir(fixed_root):
        shutil.rmtree(fixed_root)
    lib_res, packages = [], []
    with_res = [(n, d) for n, d in libs if os.path.isdir(os.path.join(d, 'res'))]
    fixer.collect_macros([os.path.join(d, 'res') for n, d in with_res])
    for name, d in libs:
        pkg = manifest_package(os.path.join(d, 'AndroidManifest.xml'))
        if pkg and pkg not in packages:
            packages.append(pkg)
        if os.path.isdir(os.path.join(d, 'res')):
            dst = os.path.join(fixed_root, name)
            fixer.copy_res(os.path.join(d, 'res'), dst)
            if os.path.isdir(dst) and os.listdir(dst):   # some AARs ship an empty res/
                lib_res.append(dst)
    compat = os.path.join(fixed_root, '_aapt_compat')
    fixer.write_placeholders(compat)
    for k in sorted(fixer.counts):
        if fixer.counts[k]:
            log('res fix: %-55s %d' % (k, fixer.counts[k]))

    gen = os.path.join(t, 'generated-sources', 'aapt')
    if os.path.isdir(gen):
        shutil.rmtree(gen)
    os.makedirs(gen)
    apk = os.path.join(t, 'resources.ap_')
    app_pkg = manifest_package(args.manifest)
    extra = [p for p in args.own_packages.split(':') + packages if p and p != app_pkg]
    # First -S wins on a name clash: the app's res, then the libraries.
    cmd = [args.aapt, 'package', '-f', '-m', '--auto-add-overlay',
           '-M', args.manifest, '-I', args.framework,
           '-S', args.res]
    for r in lib_res + [compat]:
        cmd += ['-S', r]
    if args.assets and os.path.isdir(args.assets):
        cmd += ['-A', args.assets]
    cmd += ['-J', gen, '-F', apk]
    if extra:
        cmd += ['--extra-packages', ':'.join(extra)]
    with open(os.path.join(aar_root, 'aapt-command.txt'), 'w') as f:
        f.write(' '.join(cmd) + '\n')
    log('aapt package: app %s + %d library packages -> %s' % (app_pkg, len(extra), apk))
    r = subprocess.run(cmd)
    if r.returncode != 0:
        sys.exit('android_prep: aapt failed (command in %s)' % os.path.join(aar_root, 'aapt-command.txt'))
    if not args.full_library_r:
        thin_library_r(gen, app_pkg, extra)


def thin_library_r(gen, app_pkg, extra):
    """aapt writes a full copy of R.java (all ~7000 ids, with javadoc) for every --extra-packages
    package; ~48 of them take javac ~20 s. The ids are identical, so each library R becomes a
    shell whose nested classes extend the app's: compiled library code reads
    androidx/appcompat/R$styleable.X with getstatic, and the JVM resolves the field in the
    superclass demo/app/R$styleable."""
    app_r = os.path.join(gen, *app_pkg.split('.'), 'R.java')
    src = open(app_r, encoding='utf-8').read()
    types = re.findall(r'public static final class (\w+) \{', src)
    # nested classes must be extendable
    src = src.replace('public static final class ', 'public static class ')
    with open(app_r, 'w', encoding='utf-8') as f:
        f.write(src)
    for pkg in extra:
        body = ['/* Generated by tools/android_prep.py: same ids as %s.R */' % app_pkg,
                'package %s;' % pkg, '',
                'public final class R {', '    private R() {}']
        for t in types:
            body.append('    public static final class %s extends %s.R.%s { private %s() {} }' % (t, app_pkg, t, t))
        body.append('}')
        with open(os.path.join(gen, *pkg.split('.'), 'R.java'), 'w', encoding='utf-8') as f:
            f.write('\n'.join(body) + '\n')


if __name__ == '__main__':
    main()
