package com.britevio.shared.utils;

/**
 * The Shabal hash, written from its public specification: 64-byte blocks of sixteen
 * little-endian words, state A (12 words), B and C (16 words each) and a 64-bit block counter W.
 * Each digest call resets the state.
 */
public abstract class ShabalGeneric implements Digest {

    private final int m_outputBits;

    private final int[] m_A = new int[12];
    private int[] m_B = new int[16];
    private int[] m_C = new int[16];
    private final int[] m_M = new int[16];
    private int m_wLow;
    private int m_wHigh;

    private final byte[] m_buf = new byte[64];
    private int m_ptr;

    public ShabalGeneric(int outputBits) {
        m_outputBits = outputBits;
        reset();
    }

    /**
     * A fresh instance of the same output size; copy() then fills in the running state.
     */
    abstract ShabalGeneric dup();

    public int getDigestLength() {
        return m_outputBits >>> 3;
    }

    public int getBlockLength() {
        return 64;
    }

    public void update(byte input) {
        m_buf[m_ptr++] = input;
        if (m_ptr == 64) {
            processBuffer();
        }
    }

    public void update(byte[] input) {
        update(input, 0, input.length);
    }

    public void update(byte[] input, int inOff, int length) {
        while (length > 0) {
            int n = Math.min(64 - m_ptr, length);
            System.arraycopy(input, inOff, m_buf, m_ptr, n);
            m_ptr += n;
            inOff += n;
            length -= n;
            if (m_ptr == 64) {
                processBuffer();
            }
        }
    }

    /**
     * Writes at most length bytes of the digest and returns how many were written.
     */
    public int digest(byte[] output, int outOff, int length) {
        byte[] hash = digest();
        int count = Math.min(length, hash.length);
        System.arraycopy(hash, 0, output, outOff, count);
        return count;
    }

    public byte[] digest() {
        // padding: one 0x80 byte, then zeros up to the end of the block
        m_buf[m_ptr] = (byte) 0x80;
        for (int i = m_ptr + 1; i < 64; i++) {
            m_buf[i] = 0;
        }
        decodeBuffer();
        // the last block is processed without the counter increment, then three more times with
        // the same block; in a row, the subtraction of M and the next addition cancel out
        for (int i = 0; i < 16; i++) {
            m_B[i] += m_M[i];
        }
        xorW();
        permute();
        for (int k = 0; k < 3; k++) {
            swapBC();
            xorW();
            permute();
        }
        int words = m_outputBits >>> 5;
        byte[] out = new byte[words << 2];
        for (int i = 0; i < words; i++) {
            int w = m_B[16 - words + i];
            out[i << 2] = (byte) w;
            out[(i << 2) + 1] = (byte) (w >>> 8);
            out[(i << 2) + 2] = (byte) (w >>> 16);
            out[(i << 2) + 3] = (byte) (w >>> 24);
        }
        reset();
        return out;
    }

    public byte[] digest(byte[] input) {
        update(input);
        return digest();
    }

    /**
     * The initial state: from zero, two prefix blocks of the words outputBits, outputBits+1, ...,
     * with the counter at -1 and 0. The message then starts at counter 1.
     */
    public void reset() {
        for (int i = 0; i < 12; i++) {
            m_A[i] = 0;
        }
        for (int i = 0; i < 16; i++) {
            m_B[i] = 0;
            m_C[i] = 0;
        }
        m_wLow = -1;
        m_wHigh = -1;
        for (int k = 0; k < 2; k++) {
            for (int i = 0; i < 16; i++) {
                m_M[i] = m_outputBits + 16 * k + i;
            }
            processBlock();
        }
        m_ptr = 0;
    }

    public Digest copy() {
        ShabalGeneric d = dup();
        System.arraycopy(m_A, 0, d.m_A, 0, 12);
        System.arraycopy(m_B, 0, d.m_B, 0, 16);
        System.arraycopy(m_C, 0, d.m_C, 0, 16);
        System.arraycopy(m_buf, 0, d.m_buf, 0, 64);
        d.m_wLow = m_wLow;
        d.m_wHigh = m_wHigh;
        d.m_ptr = m_ptr;
        return d;
    }

    @Override
    public String toString() {
        return "Shabal-" + m_outputBits;
    }

    private void processBuffer() {
        decodeBuffer();
        processBlock();
        m_ptr = 0;
    }

    private void decodeBuffer() {
        for (int i = 0; i < 16; i++) {
            int o = i << 2;
            m_M[i] = (m_buf[o] & 0xFF) | ((m_buf[o + 1] & 0xFF) << 8) | ((m_buf[o + 2] & 0xFF) << 16) | ((m_buf[o + 3] & 0xFF) << 24);
        }
    }

    /**
     * One round on the block in m_M: B += M, A ^= W, permutation, C -= M, swap B and C, W++.
     */
    private void processBlock() {
        for (int i = 0; i < 16; i++) {
            m_B[i] += m_M[i];
        }
        xorW();
        permute();
        for (int i = 0; i < 16; i++) {
            m_C[i] -= m_M[i];
        }
        swapBC();
        m_wLow++;
        if (m_wLow == 0) {
            m_wHigh++;
        }
    }

    private void xorW() {
        m_A[0] ^= m_wLow;
        m_A[1] ^= m_wHigh;
    }

    private void swapBC() {
        int[] t = m_B;
        m_B = m_C;
        m_C = t;
    }

    /**
     * The keyed permutation P(M, C) on A and B: three passes over the sixteen B words, then 36
     * additions of C words into A.
     */
    private void permute() {
        int[] a = m_A;
        int[] b = m_B;
        int[] c = m_C;
        int[] m = m_M;
        for (int i = 0; i < 16; i++) {
            b[i] = Integer.rotateLeft(b[i], 17);
        }
        for (int j = 0; j < 3; j++) {
            for (int i = 0; i < 16; i++) {
                int k = (i + 16 * j) % 12;
                int prev = (k + 11) % 12;
                a[k] = ((a[k] ^ (Integer.rotateLeft(a[prev], 15) * 5) ^ c[(8 - i) & 15]) * 3)
                        ^ b[(i + 13) & 15] ^ (b[(i + 9) & 15] & ~b[(i + 6) & 15]) ^ m[i];
                b[i] = ~(Integer.rotateLeft(b[i], 1) ^ a[k]);
            }
        }
        for (int j = 0; j < 36; j++) {
            a[j % 12] += c[(j + 3) & 15];
        }
    }
}
