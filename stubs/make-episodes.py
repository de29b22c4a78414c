#!/usr/bin/env python3
"""Makes the sample episode zips that the content stand-in serves (test and run data, not app code).

For each episode of the sample catalogue whose contenturl names a host under stubs/data, it writes
the zip at that path: datalocalised.json (a few timed lines, a question, a glossary word) and a
3-second MP3 tone made with Debian's sox (apt-get install sox libsox-fmt-mp3).
Run from the project root: python3 stubs/make-episodes.py
"""
import json, os, subprocess, tempfile, urllib.parse, zipfile

DATA = 'stubs/data'
CATALOGUE = DATA + '/cdn.podcast-content.example/content/SearchResult3.json@2x'
LINES = ['Welcome to the harbour.', 'The boats come in at dawn.', 'Listen and answer the question.']


def content(episode):
    eid = episode['id']
    word = {'id': eid + '-g1', 'word': 'harbour', 'def': 'a sheltered place where boats stay',
            'example': 'The boats wait in the harbour.'}
    return {
        'eid': eid,
        'description': episode['description'],
        'mediafile': 'audio.mp3',
        'glossary': [word],
        'tapescript': [{'mediastart': i * 1000, 'mediastop': (i + 1) * 1000, 'text': {'english': line},
                        'glossary': [word] if i == 0 else []} for i, line in enumerate(LINES)],
        'questions': [{'type': 'choice', 'rubric': 'Choose the right answer.', 'questionLayout': 'text',
                       'questionBody': ['When do the boats come in?'], 'optionsLayout': 'list',
                       'options': ['At dawn', 'At night'], 'answers': ['At dawn'], 'responseType': 'single',
                       'modelParagraph': 'The boats come in at dawn.'}],
    }


def main():
    with tempfile.TemporaryDirectory() as tmp:
        mp3 = os.path.join(tmp, 'audio.mp3')
        subprocess.run(['sox', '-n', '-r', '16000', '-c', '1', '-C', '16', mp3, 'synth', '3', 'sine', '440', 'vol', '0.3'],
                       check=True)
        audio = open(mp3, 'rb').read()
    for series in json.load(open(CATALOGUE))['series']:
        for episode in series['episodes']:
            url = urllib.parse.urlparse(episode.get('contenturl', ''))
            if not os.path.isdir(os.path.join(DATA, url.hostname or '-')):
                continue
            path = os.path.join(DATA, url.hostname, url.path.lstrip('/'))
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with zipfile.ZipFile(path, 'w', zipfile.ZIP_DEFLATED) as z:
                for name, data in (('datalocalised.json', json.dumps(content(episode), indent=1)), ('audio.mp3', audio)):
                    z.writestr(zipfile.ZipInfo(name, (2026, 1, 1, 0, 0, 0)), data, zipfile.ZIP_DEFLATED)
            print(path)


if __name__ == '__main__':
    main()
