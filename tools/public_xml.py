#!/usr/bin/env python3
"""Pins each resource that the res folders define to the id that the given R.java names.

Usage: public_xml.py R.java RES_DIR [MORE_RES_DIRS...]
Writes RES_DIR/values/public.xml, and RES_DIR/values/ids_pinned.xml for the ids that layouts create
with @+id (a pinned id must be declared in values)."""
import os, re, sys
import xml.etree.ElementTree as ET

r_java, out_dir, res_dirs = sys.argv[1], sys.argv[2], sys.argv[2:]
ids = {}
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+)=(0x[0-9a-fA-F]+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = m.group(2)

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "attr": "attr",
              "string-array": "array", "integer-array": "array", "array": "array", "bool": "bool",
              "integer": "integer", "plurals": "plurals"}
defined, declared_ids, created_ids = {}, set(), set()
for res in res_dirs:
    for sub in sorted(os.listdir(res)):
        path = os.path.join(res, sub)
        kind = sub.split("-")[0]
        for f in sorted(os.listdir(path)):
            file = os.path.join(path, f)
            if kind != "values":
                defined[(kind, f.split(".")[0])] = f.split(".")[0]
                if f.endswith(".xml"):
                    created_ids.update(re.findall(r'@\+id/(\w+)', open(file, encoding="utf-8").read()))
                continue
            if f in ("public.xml", "ids_pinned.xml"):
                continue
            for el in ET.parse(file).getroot():
                name = el.get("name", "")
                if el.tag == "declare-styleable":
                    defined.update((("attr", a.get("name")), a.get("name")) for a in el if ":" not in a.get("name"))
                elif el.tag == "item":
                    defined[(el.get("type"), name)] = name
                    if el.get("type") == "id":
                        declared_ids.add(name)
                elif el.tag in VALUE_TAGS:
                    defined[(VALUE_TAGS[el.tag], name.replace(".", "_"))] = name
defined.update((("id", n), n) for n in created_ids)

values = os.path.join(out_dir, "values")
os.makedirs(values, exist_ok=True)
with open(os.path.join(values, "public.xml"), "w", encoding="utf-8") as out:
    out.write("<resources>\n")
    for (kind, name), rid in sorted(ids.items()):
        if (kind, name) in defined:
            out.write('  <public type="%s" name="%s" id="%s"/>\n' % (kind, defined[(kind, name)], rid))
    out.write("</resources>\n")
with open(os.path.join(values, "ids_pinned.xml"), "w", encoding="utf-8") as out:
    out.write("<resources>\n")
    for name in sorted(created_ids - declared_ids):
        if ("id", name) in ids:
            out.write('  <item type="id" name="%s"/>\n' % name)
    out.write("</resources>\n")
