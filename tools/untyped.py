#!/usr/bin/env python3
"""Lists POM dependencies in the local Maven repository that name an AAR without <type>aar</type>
(what makes Maven look for a jar that isn't there). usage: untyped.py [group prefix ...]"""
import os, re, sys
repo = os.path.expanduser("~/.m2/repository")
prefixes = sys.argv[1:] or ["androidx", "com/google"]
def packaging(g, a, v):
    d = os.path.join(repo, g.replace(".", "/"), a, v)
    if os.path.exists(os.path.join(d, f"{a}-{v}.aar")):
        return "aar"
    p = os.path.join(d, f"{a}-{v}.pom")
    if os.path.exists(p):
        m = re.search(r"<packaging>(\w+)</packaging>", open(p, errors="replace").read())
        return m.group(1) if m else "jar"
    return None
for pre in prefixes:
    for root, _, files in os.walk(os.path.join(repo, pre)):
        for f in files:
            if not f.endswith(".pom"):
                continue
            text = open(os.path.join(root, f), errors="replace").read()
            block = re.search(r"<dependencies>(.*?)</dependencies>", re.sub(r"<dependencyManagement>.*?</dependencyManagement>", "", text, flags=re.S), re.S)
            if not block:
                continue
            for dep in re.findall(r"<dependency>(.*?)</dependency>", block.group(1), re.S):
                if "<type>" in dep:
                    continue
                g = re.search(r"<groupId>(.*?)</groupId>", dep).group(1)
                a = re.search(r"<artifactId>(.*?)</artifactId>", dep).group(1)
                vm = re.search(r"<version>\[?([^\],<]*)", dep)
                if not vm:
                    continue
                if packaging(g, a, vm.group(1)) == "aar":
                    print(f"{f[:-4]} -> {g}:{a}:{vm.group(1)}")
