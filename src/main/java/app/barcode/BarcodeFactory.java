/*
 * Maps a numeric symbology id to a newly built Okapi barcode Symbol that is configured for that
 * id. Each supported id constructs a fresh encoder and applies the setters that tell related ids
 * apart: mode, variant, data type or linear component. It then returns the encoder, and nothing is
 * cached or shared between calls. Several ids reuse one encoder class, and ids that share a case
 * body branch on the id inside it. An id with no case yields null, so callers must check the
 * result before using it.
 */
package app.barcode;

import uk.org.okapibarcode.backend.AustraliaPost;
import uk.org.okapibarcode.backend.AztecRune;
import uk.org.okapibarcode.backend.AztecCode;
import uk.org.okapibarcode.backend.Symbol;
import uk.org.okapibarcode.backend.ChannelCode;
import uk.org.okapibarcode.backend.Codabar;
import uk.org.okapibarcode.backend.CodablockF;
import uk.org.okapibarcode.backend.Code11;
import uk.org.okapibarcode.backend.Code128;
import uk.org.okapibarcode.backend.Code16k;
import uk.org.okapibarcode.backend.Code3Of9;
import uk.org.okapibarcode.backend.Code49;
import uk.org.okapibarcode.backend.Code93;
import uk.org.okapibarcode.backend.CodeOne;
import uk.org.okapibarcode.backend.Composite;
import uk.org.okapibarcode.backend.Code32;
import uk.org.okapibarcode.backend.DataBar14;
import uk.org.okapibarcode.backend.DataBarExpanded;
import uk.org.okapibarcode.backend.DataBarLimited;
import uk.org.okapibarcode.backend.DataMatrix;
import uk.org.okapibarcode.backend.Ean;
import uk.org.okapibarcode.backend.Code3Of9Extended;
import uk.org.okapibarcode.backend.GridMatrix;
import uk.org.okapibarcode.backend.UspsOneCode;
import uk.org.okapibarcode.backend.JapanPost;
import uk.org.okapibarcode.backend.KixCode;
import uk.org.okapibarcode.backend.KoreaPost;
import uk.org.okapibarcode.backend.Logmars;
import uk.org.okapibarcode.backend.MicroQrCode;
import uk.org.okapibarcode.backend.MsiPlessey;
import uk.org.okapibarcode.backend.Nve18;
import uk.org.okapibarcode.backend.Pdf417;
import uk.org.okapibarcode.backend.Pharmacode;
import uk.org.okapibarcode.backend.Postnet;
import uk.org.okapibarcode.backend.QrCode;
import uk.org.okapibarcode.backend.RoyalMail4State;
import uk.org.okapibarcode.backend.Telepen;
import uk.org.okapibarcode.backend.Code2Of5;
import uk.org.okapibarcode.backend.Pharmacode2Track;
import uk.org.okapibarcode.backend.Pharmazentralnummer;
import uk.org.okapibarcode.backend.UspsPackage;
import uk.org.okapibarcode.backend.Upc;

/**
 * Holds only the static factory method and has no state, so it is used without an instance; being
 * abstract, it cannot be constructed directly.
 */
public abstract class BarcodeFactory {

    // Creates the symbol for a numeric symbology id, or returns null if the id is not supported.
    public static Symbol createEncoder(final int symbology) {
        // The order of case labels does not affect matching, so 140 after 142 or 112 before 92
        // still match only their own id. Any id missing from the list, for example 5, 10 or 11,
        // falls through to the default.
        switch (symbology) {
            case 1: {
                return new Code11();
            }
            // Ids 2, 3, 4, 6, 7, 21, 22 and 89 all build Code2Of5 and differ only in the
            // variant set.
            case 2: {
                final Code2Of5 c25Encoder = new Code2Of5();
                c25Encoder.setMode(Code2Of5.ToFMode.MATRIX);
                return c25Encoder;
            }
            case 3: {
                final Code2Of5 c25Encoder = new Code2Of5();
                c25Encoder.setMode(Code2Of5.ToFMode.INTERLEAVED);
                return c25Encoder;
            }
            case 4: {
                final Code2Of5 c25Encoder = new Code2Of5();
                c25Encoder.setMode(Code2Of5.ToFMode.IATA);
                return c25Encoder;
            }
            case 6: {
                final Code2Of5 c25Encoder = new Code2Of5();
                c25Encoder.setMode(Code2Of5.ToFMode.DATA_LOGIC);
                return c25Encoder;
            }
            case 7: {
                final Code2Of5 c25Encoder = new Code2Of5();
                c25Encoder.setMode(Code2Of5.ToFMode.INDUSTRIAL);
                return c25Encoder;
            }
            case 8:
            case 99: {
                final Code3Of9 code39Encoder = new Code3Of9();
                // Ids 8 and 99 get the same Code3Of9 setup, and only 99 switches the data type to
                // HIBC, so 8 keeps the encoder's default data type.
                if (symbology == 99) {
                    code39Encoder.setDataType(Symbol.DataType.HIBC);
                    return code39Encoder;
                }
                // Reached only for id 8, since id 99 returns inside the branch above; both paths
                // hand back the same kind of encoder.
                return code39Encoder;
            }
            case 9: {
                return new Code3Of9Extended();
            }
            case 13: {
                // Ean here and Codabar for id 18 get no setter calls, so they keep whatever
                // defaults their constructors set.
                final Ean eanxEncoder = new Ean();

                return eanxEncoder;
            }
            case 18: {
                final Codabar codabarEncoder = new Codabar();

                return codabarEncoder;
            }
            case 20: {
                final Code128 code128Encoder = new Code128();
                // unsetCc is called for all three Code128 ids, 20, 60 and 98; id 20 stops there
                // and keeps the default code set.
                code128Encoder.unsetCc();

                return code128Encoder;
            }
            case 21: {
                final Code2Of5 c25Encoder = new Code2Of5();
                c25Encoder.setMode(Code2Of5.ToFMode.DP_LEITCODE);
                return c25Encoder;
            }
            case 22: {
                final Code2Of5 c25Encoder = new Code2Of5();
                c25Encoder.setMode(Code2Of5.ToFMode.DP_IDENTCODE);
                return c25Encoder;
            }
            case 23: {
                // Declared as Symbol because only the base setDataType is used; Code16k is given
                // the GS1 data type with no id that selects another.
                final Symbol code16kEncoder = new Code16k();
                code16kEncoder.setDataType(Symbol.DataType.GS1);
                return code16kEncoder;
            }
            case 24: {
                return new Code49();
            }
            case 25: {
                return new Code93();
            }
            // Ids 29, 79 and 80 share DataBar14 with the linear, stacked and omni layouts.
            case 29: {
                final DataBar14 dataBarEncoder = new DataBar14();
                dataBarEncoder.setMode(DataBar14.Mode.LINEAR);
                return dataBarEncoder;
            }
            case 30: {
                return new DataBarLimited();
            }
            case 31: {
                final DataBarExpanded dataBarExpandedEncoder = new DataBarExpanded();
                // False gives the single-row layout; id 81 builds the same class with
                // setStacked(true).
                dataBarExpandedEncoder.setStacked(false);
                return dataBarExpandedEncoder;
            }
            case 32: {
                final Telepen telepenEncoder = new Telepen();
                // Ids 32 and 87 both build Telepen and differ only in this mode, NORMAL here and
                // NUMERIC there.
                telepenEncoder.setMode(Telepen.Mode.NORMAL);
                return telepenEncoder;
            }
            case 34: {
                final Upc upcEncoder = new Upc();
                // Ids 34 and 37 share Upc and differ only in mode, UPCA here and UPCE there.
                upcEncoder.setMode(Upc.Mode.UPCA);
                return upcEncoder;
            }
            case 37: {
                final Upc upcEncoder = new Upc();
                upcEncoder.setMode(Upc.Mode.UPCE);
                return upcEncoder;
            }
            case 40:
            case 54: {
                // Ids 40 and 54 land in the same case and produce identical POSTNET encoders; id
                // 82 builds the same class in PLANET mode.
                final Postnet postNetEncoder = new Postnet();
                postNetEncoder.setMode(Postnet.Mode.POSTNET);
                return postNetEncoder;
            }
            case 47: {
                return new MsiPlessey();
            }
            case 50: {
                return new Logmars();
            }
            case 51: {
                return new Pharmacode();
            }
            case 53: {
                return new Pharmacode2Track();
            }
            case 56:
            case 55:
            case 106: {
                final Pdf417 pdf417Encoder = new Pdf417();
                // GS1 is set first for all three ids. For 106 the HIBC call below comes
                // afterwards, so HIBC is the data type set last, while 55 and 56 keep GS1.
                pdf417Encoder.setDataType(Symbol.DataType.GS1);
                if (symbology == 106) {
                    pdf417Encoder.setDataType(Symbol.DataType.HIBC);
                } else {
                    // Only 56 changes the mode, to TRUNCATED. Trace: 55 sets GS1 only, 56 sets GS1
                    // then TRUNCATED, and 106 sets GS1 then HIBC with the default mode.
                    if (symbology == 56) {
                        pdf417Encoder.setMode(Pdf417.Mode.TRUNCATED);
                    }

                }
                return pdf417Encoder;
            }
            case 58: {
                // Plain QrCode with default settings; id 104 builds the same class with the HIBC
                // data type.
                return new QrCode();
            }
            case 60: {
                final Code128 code128Encoder = new Code128();
                code128Encoder.unsetCc();
                // Ids 60 and 98 restrict Code128 to code set AB, and 98 also sets HIBC, making it
                // the only Code128 id here with a data type set.
                code128Encoder.setCodeSet(Code128.CodeSet.AB);
                return code128Encoder;
            }

            // These four AustraliaPost cases have no braces, so their locals share the switch
            // scope and each needs its own name. Ids 63, 66, 67 and 68 differ only in the mode
            // passed.
            case 63:
                final AustraliaPost standardEncoder = new AustraliaPost();
                standardEncoder.setMode(AustraliaPost.Mode.POST);
                return standardEncoder;
            case 66:
                final AustraliaPost replyEncoder = new AustraliaPost();
                replyEncoder.setMode(AustraliaPost.Mode.REPLY);
                return replyEncoder;
            case 67:
                final AustraliaPost routingEncoder = new AustraliaPost();
                routingEncoder.setMode(AustraliaPost.Mode.ROUTE);
                return routingEncoder;
            case 68:
                final AustraliaPost redirectEncoder = new AustraliaPost();
                redirectEncoder.setMode(AustraliaPost.Mode.REDIRECT);
                return redirectEncoder;

            case 70: {
                // Like the other single-line returns, this encoder gets no setters and keeps its
                // constructor defaults.
                return new RoyalMail4State();
            }
            case 71:
            case 102: {
                final Symbol dataMatrixEncoder = new DataMatrix();
                // Same GS1-then-HIBC order as the PDF417 case: id 71 stays GS1, and id 102 ends
                // with HIBC as the last data type set.
                dataMatrixEncoder.setDataType(Symbol.DataType.GS1);
                if (symbology == 102) {
                    dataMatrixEncoder.setDataType(Symbol.DataType.HIBC);
                }
                return dataMatrixEncoder;
            }
            case 74:
            case 110: {
                final Symbol codablockFEncoder = new CodablockF();
                // CodablockF follows that order too: 74 keeps GS1, and 110 sets HIBC after it.
                codablockFEncoder.setDataType(Symbol.DataType.GS1);
                if (symbology == 110) {
                    codablockFEncoder.setDataType(Symbol.DataType.HIBC);
                }
                return codablockFEncoder;
            }
            case 75: {
                return new Nve18();
            }
            case 76: {
                return new JapanPost();
            }
            case 77: {
                return new KoreaPost();
            }
            case 79: {
                final DataBar14 dataBarStackedEncoder = new DataBar14();
                dataBarStackedEncoder.setMode(DataBar14.Mode.STACKED);
                return dataBarStackedEncoder;
            }
            case 80: {
                final DataBar14 dataBarOmniEncoder = new DataBar14();
                dataBarOmniEncoder.setMode(DataBar14.Mode.OMNI);
                return dataBarOmniEncoder;
            }
            case 81: {
                final DataBarExpanded dataBarExpandedEncoder = new DataBarExpanded();
                dataBarExpandedEncoder.setStacked(true);
                return dataBarExpandedEncoder;
            }
            case 82: {
                final Postnet postNetEncoder = new Postnet();
                postNetEncoder.setMode(Postnet.Mode.PLANET);
                return postNetEncoder;
            }
            // MicroPDF is Pdf417 with the micro subset. Ids 84 and 108 both get GS1, and
            // only 108 adds HIBC. This case has no braces, so the local name must stay unique in
            // the switch.
            case 108:
            case 84:
                final Pdf417 microPdfEncoder = new Pdf417();
                microPdfEncoder.setMode(Pdf417.Mode.MICRO);
                microPdfEncoder.setDataType(Symbol.DataType.GS1);
                if (symbology == 108) {
                    microPdfEncoder.setDataType(Symbol.DataType.HIBC);
                }
                return microPdfEncoder;
            case 85: {
                return new UspsOneCode();
            }
            case 87: {
                final Telepen telepenEncoder = new Telepen();
                telepenEncoder.setMode(Telepen.Mode.NUMERIC);
                return telepenEncoder;
            }
            case 89: {
                final Code2Of5 c25Encoder = new Code2Of5();
                // ITF14 is one more Code2Of5 variant; id 89 sits apart from the other Code2Of5 ids
                // only in numeric order.
                c25Encoder.setMode(Code2Of5.ToFMode.ITF14);
                return c25Encoder;
            }
            case 90: {
                return new KixCode();
            }
            case 112:
            case 92: {
                // Labels 112 and 92 reach one body: 92 keeps GS1, and 112 sets HIBC after it.
                final Symbol aztecEncoder = new AztecCode();
                aztecEncoder.setDataType(Symbol.DataType.GS1);
                if (symbology == 112) {
                    aztecEncoder.setDataType(Symbol.DataType.HIBC);
                }
                return aztecEncoder;
            }
            case 93: {
                return new Code32();
            }
            case 97: {
                return new MicroQrCode();
            }
            case 98: {
                final Code128 code128Encoder = new Code128();
                code128Encoder.unsetCc();
                code128Encoder.setCodeSet(Code128.CodeSet.AB);
                code128Encoder.setDataType(Symbol.DataType.HIBC);
                return code128Encoder;
            }
            case 104: {
                final Symbol qrEncoder = new QrCode();
                // Only HIBC is set, with no GS1 step first, unlike the shared GS1 and HIBC cases.
                qrEncoder.setDataType(Symbol.DataType.HIBC);
                return qrEncoder;
            }
            case 113: {
                return new Pharmazentralnummer();
            }
            case 117: {
                return new UspsPackage();
            }
            case 128: {
                return new AztecRune();
            }
            case 141: {
                final Symbol codeOneEncoder = new CodeOne();
                // CodeOne for 141 and GridMatrix for 142 get GS1 and have no HIBC id.
                codeOneEncoder.setDataType(Symbol.DataType.GS1);
                return codeOneEncoder;
            }
            case 142: {
                final Symbol gridMatrixEncoder = new GridMatrix();
                gridMatrixEncoder.setDataType(Symbol.DataType.GS1);
                return gridMatrixEncoder;
            }
            case 140: {
                return new ChannelCode();
            }
            // Ids 130 to 139 all build Composite, and the id only selects the linear
            // component type.
            case 130: {
                final Composite compositeEncoder = new Composite();
                // The Composite ids map in order to LinearEncoding values, from 130 to EAN and 131
                // to CODE_128 up to 139 to DATABAR_EXPANDED_STACK.
                compositeEncoder.setSymbology(Composite.LinearEncoding.EAN);
                return compositeEncoder;
            }
            case 131: {
                final Composite compositeEncoder = new Composite();
                compositeEncoder.setSymbology(Composite.LinearEncoding.CODE_128);
                return compositeEncoder;
            }
            case 132: {
                final Composite compositeEncoder = new Composite();
                compositeEncoder.setSymbology(Composite.LinearEncoding.DATABAR_14);
                return compositeEncoder;
            }
            case 133: {
                final Composite compositeEncoder = new Composite();
                compositeEncoder.setSymbology(Composite.LinearEncoding.DATABAR_LIMITED);
                return compositeEncoder;
            }
            case 134: {
                final Composite compositeEncoder = new Composite();
                compositeEncoder.setSymbology(Composite.LinearEncoding.DATABAR_EXPANDED);
                return compositeEncoder;
            }
            case 135: {
                final Composite compositeEncoder = new Composite();
                compositeEncoder.setSymbology(Composite.LinearEncoding.UPCA);
                return compositeEncoder;
            }
            case 136: {
                final Composite compositeEncoder = new Composite();
                compositeEncoder.setSymbology(Composite.LinearEncoding.UPCE);
                return compositeEncoder;
            }
            case 137: {
                final Composite compositeEncoder = new Composite();
                compositeEncoder.setSymbology(Composite.LinearEncoding.DATABAR_14_STACK);
                return compositeEncoder;
            }
            case 138: {
                final Composite compositeEncoder = new Composite();
                compositeEncoder.setSymbology(Composite.LinearEncoding.DATABAR_14_STACK_OMNI);
                return compositeEncoder;
            }
            case 139: {
                final Composite compositeEncoder = new Composite();
                compositeEncoder.setSymbology(Composite.LinearEncoding.DATABAR_EXPANDED_STACK);
                return compositeEncoder;
            }
            default: {
                // Null marks an unsupported id instead of an exception, so a caller passing, say,
                // 5 must handle null before calling any Symbol method.
                return null;
            }
        }
    }
}
