#!/usr/bin/env python3
"""Find the largest set of Java files under src/main/java that compile (javac fixpoint).
Usage: fixpoint.py REPO [--cp-file F] [--keep-kt]   (run `mvn -q generate-sources` first so R and AAR classes exist)
Prints the excluded files (relative to src/main/java) to REPO/target/fixpoint-excluded.txt and a summary."""
import os, re, subprocess, sys, tempfile, collections
repo = os.path.abspath(sys.argv[1])
cpfile = '/tmp/cp.txt'
if '--cp-file' in sys.argv: cpfile = sys.argv[sys.argv.index('--cp-file')+1]
src = os.path.join(repo, 'src/main/java')
if not os.path.exists(cpfile) or '--refresh-cp' in sys.argv:
    subprocess.run(['mvn','-q','-B','dependency:build-classpath','-Dmdep.outputFile='+cpfile], cwd=repo, check=True)
cp = open(cpfile).read().strip() + ':' + os.path.join(repo,'target/classes')
extra_roots = [os.path.join(repo,'stubs'), os.path.join(repo,'target/generated-sources/r'), os.path.join(repo,'target/generated-sources/protobuf')]
allfiles = []
for root, _, fs in os.walk(src):
    for f in fs:
        if f.endswith('.java'): allfiles.append(os.path.relpath(os.path.join(root,f), src))
extra = []
for r in extra_roots:
    for root, _, fs in os.walk(r):
        for f in fs:
            if f.endswith('.java'): extra.append(os.path.join(root,f))
excluded = collections.OrderedDict()
out = tempfile.mkdtemp()
it = 0
while True:
    it += 1
    files = [os.path.join(src,f) for f in allfiles if f not in excluded]
    with open(out+'/args','w') as a:
        a.write('\n'.join(files+extra))
    r = subprocess.run(['javac','-d',out+'/cls','-cp',cp,'-sourcepath',out+'/empty','-Xmaxerrs','100000','-nowarn','-proc:none','-encoding','UTF-8','@'+out+'/args'],capture_output=True,text=True)
    bad = set()
    firsterr = {}
    for line in r.stderr.splitlines():
        m = re.match(r'^(/.*?\.java):(\d+): error: (.*)', line)
        if m:
            p = m.group(1)
            if p.startswith(src+'/'):
                rel = os.path.relpath(p, src)
                bad.add(rel); firsterr.setdefault(rel, m.group(3))
            else:
                print('ERROR outside src:', line, file=sys.stderr)
    print(f'iteration {it}: {len(files)} files, {len(bad)} with errors', file=sys.stderr)
    if not bad:
        if r.returncode != 0: print(r.stderr[-3000:], file=sys.stderr)
        break
    for b in sorted(bad): excluded[b] = firsterr[b]
with open(os.path.join(repo,'target/fixpoint-excluded.txt'),'w') as f:
    for k,v in excluded.items(): f.write(f'{k}\t{v}\n')
print(f'compiles: {len(allfiles)-len(excluded)} of {len(allfiles)}; excluded {len(excluded)}')
