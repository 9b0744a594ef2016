/*
 * Holds a fixed table of 30 symbol versions. Each entry gives the symbol's width and height in
 * modules, the size of its data region and its error-correction block layout, from which the total
 * codeword count is derived. getForDimensions maps a symbol's width and height to its entry and
 * throws zxing's FormatException for any size the table does not list. Square sizes fill the first
 * 24 entries; entries 25 to 30 have different X and Y.
 */
package com.zensatra.sdk;

import com.google.zxing.FormatException;

public final class QrVersion {

    /**
     * Built once when the class loads; every lookup scans this array.
     */
    public static final QrVersion[] VERSIONS = buildVersions();

    public final int dimensionX;

    public final int dimensionY;

    /**
     * Can be smaller than dimensionX; for example version 10 is 32 wide with dataWidth 14.
     */
    public final int dataWidth;

    public final int dataHeight;

    public final EcBlocks ecBlocks;

    /**
     * Derived in the constructor as the sum over block groups of data plus ec codewords, times the
     * block count.
     */
    public final int totalCodewords;

    public final int versionNumber;

    /**
     * Each entry gives the version number, dimensionX, dimensionY, dataWidth and dataHeight, then
     * ec codewords per block and the block groups as (count, data codewords). Version 24 is the
     * only entry with two block groups.
     */
    public static QrVersion[] buildVersions() {
        QrVersion[] vs = new QrVersion[30];
        vs[0] = new QrVersion(1, 10, 10, 8, 8, new EcBlocks(5, new EcBlock(1, 3)));
        vs[1] = new QrVersion(2, 12, 12, 10, 10, new EcBlocks(7, new EcBlock(1, 5)));
        vs[2] = new QrVersion(3, 14, 14, 12, 12, new EcBlocks(10, new EcBlock(1, 8)));
        vs[3] = new QrVersion(4, 16, 16, 14, 14, new EcBlocks(12, new EcBlock(1, 12)));
        vs[4] = new QrVersion(5, 18, 18, 16, 16, new EcBlocks(14, new EcBlock(1, 18)));
        vs[5] = new QrVersion(6, 20, 20, 18, 18, new EcBlocks(18, new EcBlock(1, 22)));
        vs[6] = new QrVersion(7, 22, 22, 20, 20, new EcBlocks(20, new EcBlock(1, 30)));
        vs[7] = new QrVersion(8, 24, 24, 22, 22, new EcBlocks(24, new EcBlock(1, 36)));
        vs[8] = new QrVersion(9, 26, 26, 24, 24, new EcBlocks(28, new EcBlock(1, 44)));
        vs[9] = new QrVersion(10, 32, 32, 14, 14, new EcBlocks(36, new EcBlock(1, 62)));
        vs[10] = new QrVersion(11, 36, 36, 16, 16, new EcBlocks(42, new EcBlock(1, 86)));
        vs[11] = new QrVersion(12, 40, 40, 18, 18, new EcBlocks(48, new EcBlock(1, 114)));
        vs[12] = new QrVersion(13, 44, 44, 20, 20, new EcBlocks(56, new EcBlock(1, 144)));
        vs[13] = new QrVersion(14, 48, 48, 22, 22, new EcBlocks(68, new EcBlock(1, 174)));
        vs[14] = new QrVersion(15, 52, 52, 24, 24, new EcBlocks(42, new EcBlock(2, 102)));
        vs[15] = new QrVersion(16, 64, 64, 14, 14, new EcBlocks(56, new EcBlock(2, 140)));
        vs[16] = new QrVersion(17, 72, 72, 16, 16, new EcBlocks(36, new EcBlock(4, 92)));
        vs[17] = new QrVersion(18, 80, 80, 18, 18, new EcBlocks(48, new EcBlock(4, 114)));
        vs[18] = new QrVersion(19, 88, 88, 20, 20, new EcBlocks(56, new EcBlock(4, 144)));
        vs[19] = new QrVersion(20, 96, 96, 22, 22, new EcBlocks(68, new EcBlock(4, 174)));
        vs[20] = new QrVersion(21, 104, 104, 24, 24, new EcBlocks(56, new EcBlock(6, 136)));
        vs[21] = new QrVersion(22, 120, 120, 18, 18, new EcBlocks(68, new EcBlock(6, 175)));
        vs[22] = new QrVersion(23, 132, 132, 20, 20, new EcBlocks(62, new EcBlock(8, 163)));
        // Two groups with 62 ec codewords per block: 8 blocks of 156 data and 2 of 155, so the
        // total is 8 × 218 + 2 × 217 = 2178.
        vs[23] = new QrVersion(24, 144, 144, 22, 22, new EcBlocks(62, new EcBlock(8, 156), new EcBlock(2, 155)));
        vs[24] = new QrVersion(25, 8, 18, 6, 16, new EcBlocks(7, new EcBlock(1, 5)));
        vs[25] = new QrVersion(26, 8, 32, 6, 14, new EcBlocks(11, new EcBlock(1, 10)));
        vs[26] = new QrVersion(27, 12, 26, 10, 24, new EcBlocks(14, new EcBlock(1, 16)));
        vs[27] = new QrVersion(28, 12, 36, 10, 16, new EcBlocks(18, new EcBlock(1, 22)));
        vs[28] = new QrVersion(29, 16, 36, 14, 16, new EcBlocks(24, new EcBlock(1, 32)));
        vs[29] = new QrVersion(30, 16, 48, 14, 22, new EcBlocks(28, new EcBlock(1, 49)));
        return vs;
    }


    /**
     * Adds (data codewords + ec codewords per block) × block count for each group. Example for
     * version 1: (3 + 5) × 1 = 8 total codewords.
     */
    public QrVersion(int versionNumber, int dimensionX, int dimensionY, int dataWidth, int dataHeight, EcBlocks ecBlocks) {
        this.versionNumber = versionNumber;
        this.dimensionX = dimensionX;
        this.dimensionY = dimensionY;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.ecBlocks = ecBlocks;
        int total = 0;
        int ecCodewords = ecBlocks.getEcCodewordsPerBlock();
        for (EcBlock ecBlock : ecBlocks.getBlocks()) {
            int ecBlockCount = ecBlock.getCount();
            total += (ecBlock.getDataCodewords()+ecCodewords) *  ecBlockCount;
        }
        this.totalCodewords = total;
    }

    public int getVersionNumber() {
        return this.versionNumber;
    }

    public int getDimensionX() {
        return this.dimensionX;
    }

    public int getDimensionY() {
        return this.dimensionY;
    }

    public int getDataWidth() {
        return this.dataWidth;
    }

    public int getDataHeight() {
        return this.dataHeight;
    }

    public int getTotalCodewords() {
        return this.totalCodewords;
    }

    public EcBlocks getEcBlocks() {
        return this.ecBlocks;
    }

    // Finds the version with the given dimensions; odd dimensions are invalid
    public static QrVersion getForDimensions(int x, int y) throws FormatException {
        // Every size in the table is even, so the parity checks only reject early what the scan
        // would reject anyway.
        if ((x & 1) != 0) {
            throw FormatException.getFormatInstance();
        }

        if ((y & 1) != 0) {
            throw FormatException.getFormatInstance();
        }


        // The first entry whose dimensions both match is returned. No two entries share a pair,
        // and order matters only in that (18, 8) does not match (8, 18).
        for (QrVersion version : VERSIONS) {
            if (version.dimensionX == x && version.dimensionY == y) {
                return version;
            }
        }

        // Also reached for even sizes that are not in the table, such as 30 by 30.
        throw FormatException.getFormatInstance();
    }

    @Override
    public String toString() {
        // Gives only the version number, for example "24".
        return String.valueOf(this.versionNumber);
    }


    /**
     * Error-correction blocks of one version, together with the number of
     * error-correction codewords per block.
     */
    public static final class EcBlocks {

        /**
         * The same count applies to every block in every group of this version.
         */
        public final int ecCodewordsPerBlock;

        public final EcBlock[] blocks;

        public EcBlocks(int ecCodewordsPerBlock, EcBlock ecBlock) {
            this.ecCodewordsPerBlock = ecCodewordsPerBlock;
            this.blocks = new EcBlock[] {ecBlock};
        }

        public EcBlocks(int ecCodewordsPerBlock, EcBlock ecBlock1, EcBlock ecBlock2) {

            this.ecCodewordsPerBlock = ecCodewordsPerBlock;
            this.blocks = new EcBlock[] {ecBlock1, ecBlock2};
        }

        public int getEcCodewordsPerBlock() {
            return this.ecCodewordsPerBlock;
        }


        public EcBlock[] getBlocks() {
            return this.blocks;
        }
    }

    /**
     * Number of blocks and number of data codewords per block.
     */
    public static final class EcBlock {

        public final int count;

        public final int dataCodewords;

        public EcBlock(int count, int dataCodewords) {
            this.count = count;
            this.dataCodewords = dataCodewords;
        }

        public int getCount() {
            return this.count;
        }

        public int getDataCodewords() {
            return this.dataCodewords;
        }
    }
}
