#!/usr/bin/env python3
"""Rewrite pom.xml's staging list from a list of excluded files (relative to src/main/java).
Usage: staging.py REPO EXCLUDED_FILE   (one path per line; a tab and anything after it is ignored)"""
import os, sys, re, collections
repo, exfile = sys.argv[1], sys.argv[2]
src = os.path.join(repo, 'src/main/java')
ex = sorted(set(l.split('\t')[0].strip() for l in open(exfile) if l.strip()))
AREAS = [  # (prefixes, what they wait for)
 (['com/chad/'], 'the BaseRecyclerViewAdapterHelper stand-in (unserved UI libraries)'),
 (['com/alipay/', 'com/mpaas/'], 'the mPaaS stand-ins and the ads client\'s missing classes'),
 (['com/branefen/commonres/', 'com/branefen/dao/'], 'the missing commonres and dao classes'),
 (['com/branefen/libaccount/'], 'RxHttpManager, Response, the missing entities and the rxhttp / rxlife stand-ins'),
 (['com/branefen/libnet/', 'com/branefen/libnova/', 'com/branefen/mstar/', 'com/branefen/libble/', 'com/tortetec/', 'com/media/'], 'the missing classes of the DVR and car-key libraries'),
 (['com/branefen/pushsdk/', 'com/branefen/aicar/glpush/', 'com/branefen/aicar/msg/'], 'MsgClient (protoc), the missing push classes and the served netty / umeng'),
 (['com/branefen/aicar/ui/activity/main/', 'com/branefen/aicar/ui/activity/login/', 'com/branefen/aicar/ui/activity/account/', 'com/branefen/aicar/ui/activity/web/', 'com/branefen/aicar/ui/activity/mpaas/', 'com/branefen/aicar/ui/fragment/main/', 'com/branefen/aicar/ui/fragment/mine/'], 'the app core; main, login, account, mine and web screens'),
 (['com/branefen/aicar/ui/activity/device/AddCarDeviceActivity', 'com/branefen/aicar/ui/activity/carkey/', 'com/branefen/aicar/ui/fragment/device/', 'com/branefen/aicar/ui/fragment/intelligent/', 'com/branefen/aicar/ui/fragment/carkey/'], 'the app core; device, intelligent-car and car-key screens'),
 (['com/branefen/aicar/ui/fragment/nvt/', 'com/branefen/aicar/ui/activity/live/', 'com/branefen/aicar/live/', 'com/branefen/aicar/link/', 'com/branefen/aicar/ly/'], 'the app core; Novatek DVR screens, firmware update, live / link / ly'),
 (['com/branefen/aicar/ui/activity/mstar/', 'com/branefen/aicar/ui/fragment/socket/'], 'the app core; MStar and socket DVR screens'),
 (['com/branefen/aicar/ui/fragment/hc/'], 'the app core; HC DVR screens'),
 (['com/branefen/aicar/ui/fragment/remote/', 'com/branefen/aicar/ui/fragment/itinerary/', 'com/branefen/aicar/ui/fragment/cloudsecurity/', 'com/branefen/aicar/ui/activity/device/RemoteFileDateActivity'], 'the app core; remote (4G) DVR screens'),
 (['com/branefen/aicar/ui/fragment/travels/', 'com/branefen/aicar/ui/activity/travel/', 'com/branefen/aicar/ui/activity/brow/'], 'the app core; travel notes and video editing screens'),
 (['com/branefen/aicar/ui/activity/traffic/', 'com/branefen/aicar/ui/fragment/server/', 'com/branefen/aicar/ui/fragment/accident/'], 'the app core; traffic, server and accident screens'),
 (['com/branefen/aicar/'], 'the app core: AiCarApplication, base classes, helpers, views, maps'),
]
def area(p):
    for i,(prefs,_) in enumerate(AREAS):
        if any(p.startswith(x) for x in prefs): return i
    return len(AREAS)
groups = collections.defaultdict(list)
for p in ex: groups[area(p)].append(p)
def files_in(d):
    full = os.path.join(src, d)
    return sorted(os.path.join(d,f) for f in os.listdir(full) if f.endswith(('.java','.kt')))
lines = []
for i in sorted(groups):
    what = AREAS[i][1] if i < len(AREAS) else 'other missing classes'
    lines.append(f'<!-- waits for {what} -->')
    ps = groups[i]; exset = set(ex); done = set()
    for p in ps:
        if p in done: continue
        d = os.path.dirname(p)
        allin = files_in(d)
        if len(allin) > 2 and all(f in exset for f in allin):
            lines.append(f'<exclude>{d}/*</exclude>'); done.update(allin)
        else:
            lines.append(f'<exclude>{p}</exclude>'); done.add(p)
pom = open(os.path.join(repo,'pom.xml')).read()
ind = ' ' * 40
block = '<!-- STAGING-LIST -->\n' + ''.join(ind + l + '\n' for l in lines) + ind + '<!-- /STAGING-LIST -->'
pom = re.sub(r'<!-- STAGING-LIST -->.*?(<!-- /STAGING-LIST -->|(?=\n\s*</excludes>))', lambda m: block, pom, flags=re.S)
open(os.path.join(repo,'pom.xml'),'w').write(pom)
print(len(lines), 'lines in the staging list')
