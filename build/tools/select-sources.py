#!/usr/bin/env python3
"""select-sources.py SRC_DIR EXCLUDED_LIST OUT_DIR
Mirrors SRC_DIR into OUT_DIR as symbolic links, leaving out every path the list names (one path a line,
relative to the repository root; a folder leaves out all below it; '#' starts a comment)."""
import os, shutil, sys

src, listed, out = (os.path.abspath(a) for a in sys.argv[1:4])
root = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
excluded = set()
for line in open(listed, encoding='utf-8'):
    line = line.split('#', 1)[0].strip()
    if line:
        excluded.add(os.path.normpath(os.path.join(root, line)))
shutil.rmtree(out, ignore_errors=True)
count = 0
for d, dirs, files in os.walk(src):
    dirs[:] = [x for x in dirs if os.path.join(d, x) not in excluded]
    for f in files:
        path = os.path.join(d, f)
        if path in excluded or not f.endswith(('.kt', '.java')):
            continue
        target = os.path.join(out, os.path.relpath(path, src))
        os.makedirs(os.path.dirname(target), exist_ok=True)
        os.symlink(path, target)
        count += 1
print('select-sources: %d files in the build' % count)
