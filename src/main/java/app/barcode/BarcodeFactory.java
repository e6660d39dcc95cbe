package app.barcode;

import symbology.AustraliaPostSymbol;
import symbology.AztecRuneSymbol;
import symbology.AztecSymbol;
import symbology.BarcodeSymbol;
import symbology.ChannelCodeSymbol;
import symbology.CodabarSymbol;
import symbology.CodablockFSymbol;
import symbology.Code11Symbol;
import symbology.Code128Symbol;
import symbology.Code16kSymbol;
import symbology.Code39Symbol;
import symbology.Code49Symbol;
import symbology.Code93Symbol;
import symbology.CodeOneSymbol;
import symbology.CompositeSymbol;
import symbology.DaftSymbol;
import symbology.DataBar14Symbol;
import symbology.DataBarExpandedSymbol;
import symbology.DataBarLimitedSymbol;
import symbology.DataMatrixSymbol;
import symbology.EanSymbol;
import symbology.ExtendedCode39Symbol;
import symbology.GridMatrixSymbol;
import symbology.IntelligentMailSymbol;
import symbology.JapanPostSymbol;
import symbology.KixSymbol;
import symbology.KoreaPostSymbol;
import symbology.LogmarsSymbol;
import symbology.MicroQrSymbol;
import symbology.MsiPlesseySymbol;
import symbology.Nve18Symbol;
import symbology.Pdf417Symbol;
import symbology.PharmacodeSymbol;
import symbology.PostnetSymbol;
import symbology.QrCodeSymbol;
import symbology.RoyalMailSymbol;
import symbology.TelepenSymbol;
import symbology.TwoOfFiveSymbol;
import symbology.TwoTrackPharmacodeSymbol;
import symbology.Type113Symbol;
import symbology.Type117Symbol;
import symbology.UpcSymbol;

public abstract class BarcodeFactory {

    // Creates the symbol for a numeric symbology id, or returns null if the id is not supported.
    public static BarcodeSymbol createEncoder(final int symbology) {
        // Ids are sparse. Gaps such as 5, 10 or 100 reach the default and yield null, so callers
        // must check the result.
        switch (symbology) {
            case 1: {
                return new Code11Symbol();
            }
            // Ids 2, 3, 4, 6, 7, 21, 22 and 89 all build TwoOfFiveSymbol and differ only in the
            // variant set.
            case 2: {
                final TwoOfFiveSymbol c25Encoder = new TwoOfFiveSymbol();
                c25Encoder.setVariant(TwoOfFiveSymbol.Variant.MATRIX);
                return c25Encoder;
            }
            case 3: {
                final TwoOfFiveSymbol c25Encoder = new TwoOfFiveSymbol();
                c25Encoder.setVariant(TwoOfFiveSymbol.Variant.INTERLEAVED);
                return c25Encoder;
            }
            case 4: {
                final TwoOfFiveSymbol c25Encoder = new TwoOfFiveSymbol();
                c25Encoder.setVariant(TwoOfFiveSymbol.Variant.IATA);
                return c25Encoder;
            }
            case 6: {
                final TwoOfFiveSymbol c25Encoder = new TwoOfFiveSymbol();
                c25Encoder.setVariant(TwoOfFiveSymbol.Variant.DATA_LOGIC);
                return c25Encoder;
            }
            case 7: {
                final TwoOfFiveSymbol c25Encoder = new TwoOfFiveSymbol();
                c25Encoder.setVariant(TwoOfFiveSymbol.Variant.INDUSTRIAL);
                return c25Encoder;
            }
            // Ids 8 and 99 share Code 39. Only 99 adds HIBC, and it does not add GS1.
            case 8:
            case 99: {
                final Code39Symbol code39Encoder = new Code39Symbol();
                if (symbology == 99) {
                    code39Encoder.addStandard(BarcodeSymbol.DataMode.HIBC);
                    return code39Encoder;
                }
                return code39Encoder;
            }
            case 9: {
                return new ExtendedCode39Symbol();
            }
            // EAN and Codabar are returned with their own defaults and no extra settings.
            case 13: {
                final EanSymbol eanxEncoder = new EanSymbol();

                return eanxEncoder;
            }
            case 18: {
                final CodabarSymbol codabarEncoder = new CodabarSymbol();

                return codabarEncoder;
            }
            // Ids 20, 60 and 98 build Code 128 with applyDefaults first. Id 60 adds extended mode,
            // and 98 adds extended mode plus HIBC.
            case 20: {
                final Code128Symbol code128Encoder = new Code128Symbol();
                code128Encoder.applyDefaults();

                return code128Encoder;
            }
            case 21: {
                final TwoOfFiveSymbol c25Encoder = new TwoOfFiveSymbol();
                c25Encoder.setVariant(TwoOfFiveSymbol.Variant.DP_LEITCODE);
                return c25Encoder;
            }
            case 22: {
                final TwoOfFiveSymbol c25Encoder = new TwoOfFiveSymbol();
                c25Encoder.setVariant(TwoOfFiveSymbol.Variant.DP_IDENTCODE);
                return c25Encoder;
            }
            // Code 16k always gets GS1 mode; no id gives it HIBC.
            case 23: {
                final BarcodeSymbol code16kEncoder = new Code16kSymbol();
                code16kEncoder.addStandard(BarcodeSymbol.DataMode.GS1);
                return code16kEncoder;
            }
            case 24: {
                return new Code49Symbol();
            }
            case 25: {
                return new Code93Symbol();
            }
            // Ids 29, 79 and 80 share DataBar14Symbol with the linear, stacked and omni layouts.
            case 29: {
                final DataBar14Symbol dataBarEncoder = new DataBar14Symbol();
                dataBarEncoder.setLayout(DataBar14Symbol.Layout.LINEAR);
                return dataBarEncoder;
            }
            case 30: {
                return new DataBarLimitedSymbol();
            }
            // Ids 31 and 81 differ only in the compact flag, false here and true for 81.
            case 31: {
                final DataBarExpandedSymbol dataBarExpandedEncoder = new DataBarExpandedSymbol();
                dataBarExpandedEncoder.setCompact(false);
                return dataBarExpandedEncoder;
            }
            // Ids 32 and 87 build Telepen in normal and numeric mode.
            case 32: {
                final TelepenSymbol telepenEncoder = new TelepenSymbol();
                telepenEncoder.setMode(TelepenSymbol.Mode.NORMAL);
                return telepenEncoder;
            }
            // Ids 34 and 37 build UPC-A and UPC-E.
            case 34: {
                final UpcSymbol upcEncoder = new UpcSymbol();
                upcEncoder.setVersion(UpcSymbol.Version.UPCA);
                return upcEncoder;
            }
            case 37: {
                final UpcSymbol upcEncoder = new UpcSymbol();
                upcEncoder.setVersion(UpcSymbol.Version.UPCE);
                return upcEncoder;
            }
            // Ids 40 and 54 yield identical POSTNET symbols; id 82 gives the PLANET format.
            case 40:
            case 54: {
                final PostnetSymbol postNetEncoder = new PostnetSymbol();
                postNetEncoder.setFormat(PostnetSymbol.Format.POSTNET);
                return postNetEncoder;
            }
            case 47: {
                return new MsiPlesseySymbol();
            }
            case 50: {
                return new LogmarsSymbol();
            }
            case 51: {
                return new PharmacodeSymbol();
            }
            case 53: {
                return new TwoTrackPharmacodeSymbol();
            }
            // Ids 55, 56 and 106 all get GS1. Id 106 adds HIBC, 56 uses the truncated subset, and
            // 55 keeps the default subset.
            case 56:
            case 55:
            case 106: {
                final Pdf417Symbol pdf417Encoder = new Pdf417Symbol();
                pdf417Encoder.addStandard(BarcodeSymbol.DataMode.GS1);
                if (symbology == 106) {
                    pdf417Encoder.addStandard(BarcodeSymbol.DataMode.HIBC);
                } else {
                    if (symbology == 56) {
                        pdf417Encoder.setSubset(Pdf417Symbol.Subset.TRUNCATED);
                    }

                }
                return pdf417Encoder;
            }
            // Id 58 is plain QR. Id 104 adds HIBC but not GS1.
            case 58: {
                return new QrCodeSymbol();
            }
            case 60: {
                final Code128Symbol code128Encoder = new Code128Symbol();
                code128Encoder.applyDefaults();
                code128Encoder.setExtended(true);
                return code128Encoder;
            }

            // These cases have no braces, so their locals share the switch scope and each needs a
            // distinct name.
            case 63:
                final AustraliaPostSymbol standardEncoder = new AustraliaPostSymbol();
                standardEncoder.useStandardMode();
                return standardEncoder;
            case 66:
                final AustraliaPostSymbol replyEncoder = new AustraliaPostSymbol();
                replyEncoder.useReplyMode();
                return replyEncoder;
            case 67:
                final AustraliaPostSymbol routingEncoder = new AustraliaPostSymbol();
                routingEncoder.useRoutingMode();
                return routingEncoder;
            case 68:
                final AustraliaPostSymbol redirectEncoder = new AustraliaPostSymbol();
                redirectEncoder.useRedirectMode();
                return redirectEncoder;

            case 70: {
                return new RoyalMailSymbol();
            }
            case 71:
            // Ids 71 and 102 both get GS1; 102 also gets HIBC.
            case 102: {
                final BarcodeSymbol dataMatrixEncoder = new DataMatrixSymbol();
                dataMatrixEncoder.addStandard(BarcodeSymbol.DataMode.GS1);
                if (symbology == 102) {
                    dataMatrixEncoder.addStandard(BarcodeSymbol.DataMode.HIBC);
                }
                return dataMatrixEncoder;
            }
            case 74:
            case 110: {
                // Ids 74 and 110 follow the same rule: GS1 always, with HIBC added for 110.
                final BarcodeSymbol codablockFEncoder = new CodablockFSymbol();
                codablockFEncoder.addStandard(BarcodeSymbol.DataMode.GS1);
                if (symbology == 110) {
                    codablockFEncoder.addStandard(BarcodeSymbol.DataMode.HIBC);
                }
                return codablockFEncoder;
            }
            case 75: {
                return new Nve18Symbol();
            }
            case 76: {
                return new JapanPostSymbol();
            }
            case 77: {
                return new KoreaPostSymbol();
            }
            case 79: {
                final DataBar14Symbol dataBarStackedEncoder = new DataBar14Symbol();
                dataBarStackedEncoder.setLayout(DataBar14Symbol.Layout.STACKED);
                return dataBarStackedEncoder;
            }
            case 80: {
                final DataBar14Symbol dataBarOmniEncoder = new DataBar14Symbol();
                dataBarOmniEncoder.setLayout(DataBar14Symbol.Layout.OMNI);
                return dataBarOmniEncoder;
            }
            case 81: {
                final DataBarExpandedSymbol dataBarExpandedEncoder = new DataBarExpandedSymbol();
                dataBarExpandedEncoder.setCompact(true);
                return dataBarExpandedEncoder;
            }
            case 82: {
                final PostnetSymbol postNetEncoder = new PostnetSymbol();
                postNetEncoder.setFormat(PostnetSymbol.Format.PLANET);
                return postNetEncoder;
            }
            // MicroPDF is Pdf417Symbol with the micro subset. Ids 84 and 108 both get GS1, and
            // only 108 adds HIBC. This case has no braces, so the local name must stay unique in
            // the switch.
            case 108:
            case 84:
                final Pdf417Symbol microPdfEncoder = new Pdf417Symbol();
                microPdfEncoder.setSubset(Pdf417Symbol.Subset.MICRO);
                microPdfEncoder.addStandard(BarcodeSymbol.DataMode.GS1);
                if (symbology == 108) {
                    microPdfEncoder.addStandard(BarcodeSymbol.DataMode.HIBC);
                }
                return microPdfEncoder;
            case 85: {
                return new IntelligentMailSymbol();
            }
            case 87: {
                final TelepenSymbol telepenEncoder = new TelepenSymbol();
                telepenEncoder.setMode(TelepenSymbol.Mode.NUMERIC);
                return telepenEncoder;
            }
            case 89: {
                final TwoOfFiveSymbol c25Encoder = new TwoOfFiveSymbol();
                c25Encoder.setVariant(TwoOfFiveSymbol.Variant.ITF14);
                return c25Encoder;
            }
            case 90: {
                return new KixSymbol();
            }
            case 112:
            case 92: {
                // Ids 92 and 112 both get GS1; 112 also gets HIBC.
                final BarcodeSymbol aztecEncoder = new AztecSymbol();
                aztecEncoder.addStandard(BarcodeSymbol.DataMode.GS1);
                if (symbology == 112) {
                    aztecEncoder.addStandard(BarcodeSymbol.DataMode.HIBC);
                }
                return aztecEncoder;
            }
            case 93: {
                return new DaftSymbol();
            }
            case 97: {
                return new MicroQrSymbol();
            }
            case 98: {
                final Code128Symbol code128Encoder = new Code128Symbol();
                code128Encoder.applyDefaults();
                code128Encoder.setExtended(true);
                code128Encoder.addStandard(BarcodeSymbol.DataMode.HIBC);
                return code128Encoder;
            }
            case 104: {
                final BarcodeSymbol qrEncoder = new QrCodeSymbol();
                qrEncoder.addStandard(BarcodeSymbol.DataMode.HIBC);
                return qrEncoder;
            }
            case 113: {
                return new Type113Symbol();
            }
            case 117: {
                return new Type117Symbol();
            }
            case 128: {
                return new AztecRuneSymbol();
            }
            case 141: {
                final BarcodeSymbol codeOneEncoder = new CodeOneSymbol();
                // Code One and Grid Matrix always get GS1 mode.
                codeOneEncoder.addStandard(BarcodeSymbol.DataMode.GS1);
                return codeOneEncoder;
            }
            case 142: {
                final BarcodeSymbol gridMatrixEncoder = new GridMatrixSymbol();
                gridMatrixEncoder.addStandard(BarcodeSymbol.DataMode.GS1);
                return gridMatrixEncoder;
            }
            case 140: {
                return new ChannelCodeSymbol();
            }
            // Ids 130 to 139 all build CompositeSymbol, and the id only selects the linear
            // component type.
            case 130: {
                final CompositeSymbol compositeEncoder = new CompositeSymbol();
                compositeEncoder.setType(CompositeSymbol.LinearType.EAN);
                return compositeEncoder;
            }
            case 131: {
                final CompositeSymbol compositeEncoder = new CompositeSymbol();
                compositeEncoder.setType(CompositeSymbol.LinearType.CODE_128);
                return compositeEncoder;
            }
            case 132: {
                final CompositeSymbol compositeEncoder = new CompositeSymbol();
                compositeEncoder.setType(CompositeSymbol.LinearType.DATABAR_14);
                return compositeEncoder;
            }
            case 133: {
                final CompositeSymbol compositeEncoder = new CompositeSymbol();
                compositeEncoder.setType(CompositeSymbol.LinearType.DATABAR_LIMITED);
                return compositeEncoder;
            }
            case 134: {
                final CompositeSymbol compositeEncoder = new CompositeSymbol();
                compositeEncoder.setType(CompositeSymbol.LinearType.DATABAR_EXPANDED);
                return compositeEncoder;
            }
            case 135: {
                final CompositeSymbol compositeEncoder = new CompositeSymbol();
                compositeEncoder.setType(CompositeSymbol.LinearType.UPCA);
                return compositeEncoder;
            }
            case 136: {
                final CompositeSymbol compositeEncoder = new CompositeSymbol();
                compositeEncoder.setType(CompositeSymbol.LinearType.UPCE);
                return compositeEncoder;
            }
            case 137: {
                final CompositeSymbol compositeEncoder = new CompositeSymbol();
                compositeEncoder.setType(CompositeSymbol.LinearType.DATABAR_14_STACK);
                return compositeEncoder;
            }
            case 138: {
                final CompositeSymbol compositeEncoder = new CompositeSymbol();
                compositeEncoder.setType(CompositeSymbol.LinearType.DATABAR_14_STACK_OMNI);
                return compositeEncoder;
            }
            case 139: {
                final CompositeSymbol compositeEncoder = new CompositeSymbol();
                compositeEncoder.setType(CompositeSymbol.LinearType.DATABAR_EXPANDED_STACK);
                return compositeEncoder;
            }
            default: {
                // Unsupported ids return null rather than throwing.
                return null;
            }
        }
    }
}
