#!/usr/bin/env python3
"""Stand-in maker of NAQS data ring buffers (the maker's NAQS server writes the real ones).

Writes FILE in the layout that stubs/native/nmxjni.c reads for Naqs32DataRbfReader,
one block for each line of standard input: START_TIME SAMPLE_RATE SAMPLE SAMPLE ...
(START_TIME in seconds since 1970). With no lines the ring buffer is empty.

    python3 stubs/make_naqs_rbf.py s01bbe.rbf NETWORK < blocks.txt
"""
import struct
import sys

path, network = sys.argv[1], sys.argv[2]
blocks = []
for line in sys.stdin:
    fields = line.split()
    if fields:
        blocks.append((float(fields[0]), float(fields[1]), [int(s) for s in fields[2:]]))

max_samples = max([len(b[2]) for b in blocks] + [1])
max_index = len(blocks)  # one spare slot: the buffer has not wrapped, head 0, tail after the last block
with open(path, "wb") as rbf:
    rbf.write(b"NAQSXRB1" + struct.pack("<iiii", max_index, 0, len(blocks), max_samples))
    rbf.write(network.encode()[:16].ljust(16, b"\0"))
    for start, rate, samples in blocks + [(0.0, 0.0, [])]:
        rbf.write(struct.pack("<ddi", start, rate, len(samples)))
        rbf.write(struct.pack("<%di" % max_samples, *(samples + [0] * (max_samples - len(samples)))))
