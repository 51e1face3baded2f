/*
 * Chooses a drawable resource id for a server icon from a model string. The string is lower-cased
 * and first tested against fixed prefixes and exact names. If none of those match, it is split on
 * '-'. The first part picks a series, and the second part supplies letters that pick a form factor
 * and a number whose hundreds (thousands for vs and tds) give a size class, which selects the
 * icon. Any path that settles on nothing leaves qbu_ic_nas_unknown. A final pass maps a few
 * q-prefixed series when the result is still unknown, and null or empty strings end as the unknown
 * icon.
 */
package com.lanmetro.base.wrapper.utility;

import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QBW_ServerDisplayHelper {
    public static int getImageIdFromModelName(String modelString){
        // Default result. Every branch below that matches nothing leaves it in place, and that
        // unknown value is also what triggers the q-series pass at the end.
        int serverIconImgId = R.drawable.qbu_ic_nas_unknown;

        if(modelString != null) {
            if (!modelString.equals("")) {
                // Lower-casing first makes every comparison below case-insensitive, so "TS-453A"
                // and "ts-453a" take the same path.
                String model_name_lowercase = modelString.toLowerCase();

                // These prefix checks run before the split, so a string such as "ts-251c" or
                // "ts-128a" gets its icon here and never reaches the number-based rules.
                if (model_name_lowercase.startsWith("ipc-hsw") ||
                        model_name_lowercase.startsWith("tank")) {
                    serverIconImgId = R.drawable.qbu_ic_iei_default;
                } else if (model_name_lowercase.startsWith("tgb") || model_name_lowercase.startsWith("qgenie")) {
                    //Q'GENIE
                    serverIconImgId = R.drawable.qbu_ic_qgenie;
                } else if (model_name_lowercase.startsWith("qb")) {
                    serverIconImgId = R.drawable.qbu_ic_qboat;
                } else if (QCL_QNAPCommonResource.isESNAS(model_name_lowercase)) {
                    serverIconImgId = R.drawable.qbu_ic_nas_4u;
                } else if (model_name_lowercase.startsWith("ts-251c") || model_name_lowercase.startsWith("ts-212p")) {
                    serverIconImgId = R.drawable.qbu_ic_nas_2_212p;
                } else if (model_name_lowercase.startsWith("ts-112p")) {
                    serverIconImgId = R.drawable.qbu_ic_nas_1_112p;
                } else if (model_name_lowercase.startsWith("ts-128")) {
                    serverIconImgId = R.drawable.qbu_ic_tas_1;
                } else if (model_name_lowercase.startsWith("ts-228")) {
                    serverIconImgId = R.drawable.qbu_ic_tas_2;
                } else if (model_name_lowercase.equals("d1")) {
                    serverIconImgId = R.drawable.qbu_ic_tas_1;
                } else if (model_name_lowercase.equals("d2")) {
                    serverIconImgId = R.drawable.qbu_ic_nas_2;
                } else if (model_name_lowercase.equals("d4")) {
                    serverIconImgId = R.drawable.qbu_ic_nas_4;
                } else if (model_name_lowercase.equals("s2")) {
                    serverIconImgId = R.drawable.qbu_ic_nas_hs;
                } else if (model_name_lowercase.startsWith("tes-30a85u")) {
                    serverIconImgId = R.drawable.qbu_ic_nas_4u_ts_24;
                } else {
                    // Splitting on '-' gives the series first and the model number second. For
                    // example, "ts-879u-rp" yields ["ts", "879u", "rp"], and parts after the
                    // second are ignored.
                    String[] sp = model_name_lowercase.split("-");
                    if (sp != null) {
                        if (sp.length > 0) {
                            String modelName = sp[0]; // series is first element
                            // Series checks use startsWith, so these also catch longer series
                            // names that begin with "is", "hs" or "tas".
                            if (modelName.startsWith("is")) {
                                serverIconImgId = R.drawable.qbu_ic_nas_is;

                            } else if (modelName.startsWith("hs")) {
                                serverIconImgId = R.drawable.qbu_ic_nas_hs;

                            } else if (modelName.startsWith("tas")) {
                                // Needs a non-empty second part. A bare "tas" with no '-' stays
                                // unknown.
                                if (sp.length > 1 && sp[1] != null && !sp[1].toString().equals("")) {
                                    String bridgeName = sp[1];
                                    String pattern = "[^0-9]";
                                    // Only the first character of the model number is used, with
                                    // non-digits stripped. "tas-268" gives "2" and qbu_ic_tas_2,
                                    // and "tas-168" gives "1" and qbu_ic_tas_1. A leading letter
                                    // leaves an empty string, so the icon stays unknown.
                                    bridgeName = bridgeName.substring(0, 1);
                                    Pattern p = Pattern.compile(pattern);
                                    Matcher m = p.matcher(bridgeName);
                                    String strChannel = m.replaceAll("").trim();
                                    if (strChannel != null && !strChannel.isEmpty()) {
                                        if (QCL_HelperUtil.isNumeric(strChannel)) {
                                            int channel = Integer.parseInt(strChannel);
                                            if (channel == 2) {
                                                serverIconImgId = R.drawable.qbu_ic_tas_2;
                                            } else {
                                                serverIconImgId = R.drawable.qbu_ic_tas_1;
                                            }
                                        } else {
                                            serverIconImgId = R.drawable.qbu_ic_nas_unknown;
                                        }
                                    }

                                }
                            }else {
                                // Every other series with a non-empty second part goes through the
                                // letter flags and the number rules below.
                                if (sp.length > 1 && sp[1] != null && !sp[1].toString().equals("")) {
                                    String bridgeName = sp[1];
                                    boolean isUSeries = false;
                                    boolean isTUSeries = false;
                                    boolean isMiniSeries = false;
                                    boolean isSSeries = false;
                                    boolean is53bSeries = false;
                                    boolean isBRSeries = false;
                                    // The flags are mutually exclusive and tested in this order. A
                                    // part containing both "u" and "s" counts as U, and one
                                    // containing both "s" and "53b" counts as S. Any "u" sets a
                                    // flag, with "tu" split out as its own case.
                                    if (bridgeName.contains("u")) {
                                        if(bridgeName.contains("tu")) {
                                            isTUSeries = true;
                                        }else {
                                            isUSeries = true;
                                        }
                                    } else if (bridgeName.contains("mini")) {
                                        isMiniSeries = true;
                                    } else if (bridgeName.contains("s")) {
                                        isSSeries = true;
                                    } else if(bridgeName.contains("53b")){
                                       is53bSeries = true;
                                    }
                                    else if(bridgeName.contains("br")){
                                        isBRSeries = true;
                                    }

                                    // Extracts the first run of digits: "879u" gives "879" and
                                    // "882st2" gives "882". With no digits the match fails, and
                                    // the whole part is passed to the numeric check as it is.
                                    Pattern pattern = Pattern.compile("[^0-9]*([0-9]+).*");
                                    Matcher matcher = pattern.matcher(bridgeName);
                                    String strChannel;
                                    if (matcher.matches()) {
                                        strChannel = matcher.group(1).trim();
                                    } else {
                                        strChannel = bridgeName.trim();
                                    }

                                    if (strChannel != null && !strChannel.isEmpty()) {
                                        if (QCL_HelperUtil.isNumeric(strChannel)) {
                                            // For these series the number divided by 100 gives the
                                            // size class, and its last two digits pick special
                                            // families. "ts-879u-rp" gives 879 / 100 = 8 and 879 %
                                            // 100 = 79. That matches no family, so the U rule
                                            // gives qbu_ic_nas_2u.
                                            if (modelName.startsWith("ts") || modelName.startsWith("gs")
                                                    || modelName.startsWith("cs") || modelName.startsWith("ss")
                                                    || modelName.startsWith("tvs") || modelName.startsWith("tes")) {
                                                int channel = Integer.parseInt(strChannel);
                                                channel = channel / 100;
                                                // For last two digits 82: "tvs-882st2" is flagged S
                                                // by its "s" and gets qbu_ic_nas_tvs_882st2 before
                                                // any size check, and "ts-882tu" counts as TU and
                                                // gets qbu_ic_nas_1580mu. Without a flag, 682, 882
                                                // and 1282 map by 6, 8 and 12, and other sizes stay
                                                // unknown.
                                                if ((Integer.parseInt(strChannel) % 100) == 82) {
                                                    if (isTUSeries) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_1580mu;
                                                    }else if(isSSeries){
                                                        serverIconImgId = R.drawable.qbu_ic_nas_tvs_882st2;
                                                    }else if (isBRSeries) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_tvs_882br;
                                                    }  else if (channel == 6) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_682;
                                                    } else if (channel == 8) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_882;
                                                    } else if (channel == 12) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_1282;
                                                    }
                                                } else if ((Integer.parseInt(strChannel) % 100) == 77) {
                                                    if (channel == 6) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_682;
                                                    } else if (channel == 8) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_882;
                                                    } else if (channel == 12) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_1282;
                                                    }
                                                } else if ((Integer.parseInt(strChannel) % 100) == 85 && isUSeries) {
                                                    if (channel == 18) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_3u;
                                                    } else if (channel == 30) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_2479u;
                                                    }
                                                } else if ((Integer.parseInt(strChannel) % 100) == 73 && modelName.startsWith("tvs")) {
                                                    if (channel == 4) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_tvs_73_4;
                                                    } else if (channel == 6) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_tvs_73_6;
                                                    } else if (channel == 8) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_tvs_73_8;
                                                    }
                                                } else if (isUSeries) {
                                                    if ((channel > 0) && (channel <= 4)) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_1u;
                                                    } else if ((channel > 4) && (channel <= 8)) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_2u;
                                                    } else if ((channel > 8) && (channel <= 12)) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_3u;
                                                    } else if ((channel > 12) && (channel <= 16)) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_4u;
                                                    } else if ((channel > 16)) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_4u_ts_24;
                                                    }
                                                } else if (isMiniSeries) {
                                                    // One icon for any positive size: "ts-451mini" gives
                                                    // 4 and qbu_ic_nas_mini.
                                                    if (channel > 0) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_mini;
                                                    }
                                                } else if(is53bSeries){
                                                    // "ts-653b" gives 6 and qbu_ic_x53b_6. Any other
                                                    // positive size is set to unknown explicitly.
                                                    if (channel == 2) {
                                                        serverIconImgId = R.drawable.qbu_ic_x53b_2;
                                                    } else if ((channel == 4) ) {
                                                        serverIconImgId = R.drawable.qbu_ic_x53b_4;
                                                    } else if ((channel == 6) ) {
                                                        serverIconImgId = R.drawable.qbu_ic_x53b_6;
                                                    }else if (channel > 0) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_unknown;
                                                    }
                                                } else {
                                                    // For plain models, "ts-453a" (when isESNAS does not
                                                    // claim it) gives 453 / 100 = 4 and qbu_ic_nas_4.
                                                    // Sizes 3, 7 and 9 have no icon and stay unknown; 10
                                                    // to 15 share one icon and 16 or more share another.
                                                    if (channel == 1) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_1;
                                                    } else if (channel == 2) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_2;
                                                    } else if (channel == 4) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_4;
                                                    } else if (channel == 5) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_5;
                                                    } else if (channel == 6) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_6;
                                                    } else if (channel == 8) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_8;
                                                    } else if ((channel >= 10) && (channel <= 15)) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_10;
                                                    } else if (channel >= 16) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_16;
                                                    }
                                                }
                                            } else if (modelName.startsWith("vs") || modelName.startsWith("tds")) {
                                                int channel = Integer.parseInt(strChannel);
                                                channel = channel / 1000;
                                                // The number here has four digits (e.g. 8840), so the bay count is its thousands digit.
                                                if (isUSeries) {
                                                    // "vs-8148u" gives 8 and, being U, qbu_ic_nas_2u. On
                                                    // this path every size above 12 maps to
                                                    // qbu_ic_nas_4u.
                                                    if ((channel > 0) && (channel <= 4)) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_1u;
                                                    } else if ((channel > 4) && (channel <= 8)) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_2u;
                                                    } else if ((channel > 8) && (channel <= 12)) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_3u;
                                                    } else if ((channel > 12)) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_4u;
                                                    }
                                                } else if (isMiniSeries) {
                                                    if (channel > 0) {
                                                        serverIconImgId = R.drawable.qbu_ic_nas_mini;
                                                    }
                                                } else {
                                                    // For parts that are neither U nor mini, "vs-4108"
                                                    // gives 4 and qbu_ic_nas_4, and every size of 10 or
                                                    // more shares qbu_ic_nas_10.
                                                    if (channel == 1) serverIconImgId = R.drawable.qbu_ic_nas_1;
                                                    else if (channel == 2)
                                                        serverIconImgId = R.drawable.qbu_ic_nas_2;
                                                    else if (channel == 4)
                                                        serverIconImgId = R.drawable.qbu_ic_nas_4;
                                                    else if (channel == 5)
                                                        serverIconImgId = R.drawable.qbu_ic_nas_5;
                                                    else if (channel == 6)
                                                        serverIconImgId = R.drawable.qbu_ic_nas_6;
                                                    else if (channel == 8)
                                                        serverIconImgId = R.drawable.qbu_ic_nas_8;
                                                    else if (channel >= 10)
                                                        serverIconImgId = R.drawable.qbu_ic_nas_10;
                                                }
                                            } else if (modelName.startsWith("tbs")) {
                                                // TBS-453A
                                                serverIconImgId = R.drawable.qbu_ic_nas_tbs453a;
                                            } else {
                                                // Any other series with a numeric second part is
                                                // read by hundreds: "ab-451" gives 4 and
                                                // qbu_ic_nas_4.
                                                if (sp.length > 1 && sp[1] != null && !sp[1].toString().equals("")) {
                                                    int channel = Integer.parseInt(strChannel) / 100;
                                                    if (channel == 1) serverIconImgId = R.drawable.qbu_ic_nas_1;
                                                    else if (channel == 2)
                                                        serverIconImgId = R.drawable.qbu_ic_nas_2;
                                                    else if (channel == 4)
                                                        serverIconImgId = R.drawable.qbu_ic_nas_4;
                                                    else if (channel == 5)
                                                        serverIconImgId = R.drawable.qbu_ic_nas_5;
                                                    else if (channel == 6)
                                                        serverIconImgId = R.drawable.qbu_ic_nas_6;
                                                    else if (channel == 8)
                                                        serverIconImgId = R.drawable.qbu_ic_nas_8;
                                                    else if (channel >= 10)
                                                        serverIconImgId = R.drawable.qbu_ic_nas_10;
                                                }
                                            }
                                        } else {
                                            // Reached when isNumeric rejects the extracted text,
                                            // so the result is set to unknown explicitly.
                                            serverIconImgId = R.drawable.qbu_ic_nas_unknown;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Runs only while the result is still unknown, including strings the first pass set to
        // unknown on purpose. It splits the lower-cased string again independently of the first
        // pass.
        if (serverIconImgId == R.drawable.qbu_ic_nas_unknown && modelString != null){
            String model_name_lowercase = modelString.toLowerCase();

            String[] sp = model_name_lowercase.split("-");
            if(sp != null) {
                if (sp.length > 0) {
                    String modelName = sp[0]; // series is first element
                    // q-series names that reach here map straight to icons: "q902" gives
                    // qbu_ic_nas_6 when the first pass left it unknown. An empty string splits
                    // into one empty part and matches none of these.
                    if (modelName.startsWith("q600")) {
                        serverIconImgId = R.drawable.qbu_ic_nas_1;
                    } else if (modelName.startsWith("q700")) {
                        serverIconImgId = R.drawable.qbu_ic_nas_2_212p;
                    } else if (modelName.startsWith("q703")) {
                        serverIconImgId = R.drawable.qbu_ic_nas_2;
                    } else if (modelName.startsWith("q800")) {
                        serverIconImgId = R.drawable.qbu_ic_nas_4;
                    } else if (modelName.startsWith("q802")) {
                        serverIconImgId = R.drawable.qbu_ic_nas_4;
                    } else if (modelName.startsWith("q902")) {
                        serverIconImgId = R.drawable.qbu_ic_nas_6;
                    } else if (modelName.startsWith("qe805")) {
                        serverIconImgId = R.drawable.qbu_ic_nas_4;
                    } else if (modelName.startsWith("qr802")) {
                        serverIconImgId = R.drawable.qbu_ic_nas_4u;
                    }
                }
            }
        }
        return serverIconImgId;
    }
}
