#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource that the given res dirs (-S DIR ...) define under a
name that a given R class of src/main/java holds gets that R's id, so the R files of the first commit and
the resource apk agree. A pinned id also gets its <item type="id"/>. Run by tools/resources.sh."""
import os, re, sys
import xml.etree.ElementTree as ET

SRC = 'src/main/java'
OUT = 'src/main/res/values/public.xml'

given = {}  # (type, R name) -> id
for root, _, files in os.walk(SRC):
    if 'R.java' not in files:
        continue
    kind = None
    for line in open(os.path.join(root, 'R.java'), encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r'\s*public static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
        # attr stays unpinned: this aapt needs attr as the first type (0x01), which the given 04 can't be
        if m and kind and kind not in ('styleable', 'attr'):
            value = int(m.group(2), 0)
            if given.setdefault((kind, m.group(1)), value) != value:
                print('public_xml: %s/%s has two ids' % (kind, m.group(1)), file=sys.stderr)

VALUE_TAGS = {'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'declare-styleable': None,
              'eat-comment': None, 'public': None, 'skip': None}
defined = {}  # (type, R name) -> resource name
dirs = [a for i, a in enumerate(sys.argv[1:]) if sys.argv[i] == '-S']
for res in dirs:
    for folder in sorted(os.listdir(res)):
        kind = folder.split('-')[0]
        for name in sorted(os.listdir(os.path.join(res, folder))):
            path = os.path.join(res, folder, name)
            if os.path.abspath(path) == os.path.abspath(OUT):
                continue
            if kind != 'values':
                defined[(kind, name.split('.')[0])] = name.split('.')[0]
            if not name.endswith('.xml'):
                continue
            text = open(path, encoding='utf-8', errors='replace').read()
            for rid in re.findall(r'@\+id/([\w.]+)', text):
                defined[('id', rid)] = rid
            if kind != 'values':
                continue
            root = ET.parse(path).getroot()
            for symbol in root.iter():  # aapt makes an id of each enum and flag name of an attr
                if symbol.tag in ('enum', 'flag'):
                    defined[('id', symbol.attrib['name'])] = symbol.attrib['name']
            for el in root:
                if not isinstance(el.tag, str) or 'name' not in el.attrib:
                    continue
                tag, rname = el.tag, el.attrib['name']
                if tag == 'declare-styleable':
                    for attr in el.findall('attr'):
                        if not attr.attrib['name'].startswith('android:'):
                            defined[('attr', attr.attrib['name'])] = attr.attrib['name']
                    continue
                kind2 = el.attrib.get('type') if tag == 'item' else VALUE_TAGS.get(tag, tag)
                if kind2 and not rname.startswith('android:'):
                    defined[(kind2, rname.replace('.', '_'))] = rname

lines, taken = [], set()
for (kind, rname), name in sorted(defined.items()):
    rid = given.get((kind, rname))
    if rid is None or rid in taken:
        continue
    taken.add(rid)
    if kind == 'id':
        lines.append('    <item type="id" name="%s"/>' % name)
    lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, rid))
text = ('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/public_xml.py from the given R classes: do not edit. -->\n'
        '<resources>\n' + '\n'.join(lines) + '\n</resources>\n')
os.makedirs(os.path.dirname(OUT), exist_ok=True)
if not os.path.exists(OUT) or open(OUT, encoding='utf-8').read() != text:
    open(OUT, 'w', encoding='utf-8').write(text)
