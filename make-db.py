#!/usr/bin/env python3
# Rebuilds the prepackaged Room database src/main/assets/databases/quran.db from the npm package
# quran-json 3.1.2 (CC BY-SA 4.0, Risan Bagja Pradana), fetched with `npm pack` into a temporary
# directory. Table surah must match what Room expects for app.model.Chapter exactly (types,
# NOT NULL, primary key, no index), and user_version must equal DiscernmentDatabase's version.
import json
import os
import sqlite3
import subprocess
import tarfile
import tempfile

DB = os.path.join(os.path.dirname(os.path.abspath(__file__)), "src/main/assets/databases/quran.db")
VERSION = 1

with tempfile.TemporaryDirectory() as tmp:
    subprocess.run(["npm", "pack", "--silent", "quran-json@3.1.2"], cwd=tmp, check=True, stdout=subprocess.DEVNULL)
    with tarfile.open(os.path.join(tmp, "quran-json-3.1.2.tgz")) as tgz:
        tgz.extractall(tmp)

    def chapter(language, number):
        with open(os.path.join(tmp, "package/dist/chapters", language, "%d.json" % number), encoding="utf-8") as f:
            return json.load(f)

    os.makedirs(os.path.dirname(DB), exist_ok=True)
    if os.path.exists(DB):
        os.remove(DB)
    db = sqlite3.connect(DB)
    db.executescript("""
        CREATE TABLE surah (id INTEGER NOT NULL, number INTEGER NOT NULL, english_name TEXT NOT NULL,
            french_name TEXT NOT NULL, number_of_ayahs INTEGER NOT NULL, revelation_type TEXT NOT NULL,
            english_name_translation TEXT NOT NULL, french_name_translation TEXT NOT NULL, PRIMARY KEY(id));
        CREATE TABLE ayah (id INTEGER NOT NULL, number INTEGER NOT NULL UNIQUE, text TEXT NOT NULL,
            number_in_surah INTEGER NOT NULL, surah_number INTEGER NOT NULL, PRIMARY KEY(id));
        CREATE INDEX ayah_surah_number ON ayah (surah_number);
        CREATE TABLE ayah_translation (ayah_number INTEGER NOT NULL, language TEXT NOT NULL, text TEXT NOT NULL,
            PRIMARY KEY(ayah_number, language));
    """)
    ayah = 0
    for number in range(1, 115):
        en, fr = chapter("en", number), chapter("fr", number)
        # ChapterListAdapter compares the type with "Meccan"; the package writes "meccan" / "medinan".
        db.execute("INSERT INTO surah VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                   (number, number, en["transliteration"], fr["transliteration"], en["total_verses"],
                    en["type"].capitalize(), en["translation"], fr["translation"]))
        for verse, verse_fr in zip(en["verses"], fr["verses"]):
            ayah += 1  # the verse's place in the whole text, 1..6236
            db.execute("INSERT INTO ayah VALUES (?, ?, ?, ?, ?)", (ayah, ayah, verse["text"], verse["id"], number))
            db.execute("INSERT INTO ayah_translation VALUES (?, 'en', ?)", (ayah, verse["translation"]))
            db.execute("INSERT INTO ayah_translation VALUES (?, 'fr', ?)", (ayah, verse_fr["translation"]))
    db.commit()
    db.execute("PRAGMA user_version = %d" % VERSION)
    db.execute("VACUUM")
    db.close()
    print("%s: 114 surahs, %d verses, %d bytes" % (DB, ayah, os.path.getsize(DB)))
