/*
 * Reads and writes feat lines of the form source|name, with optional extra tokens, for a game file
 * fetched through the DM. decode turns each usable line into a FeatureTrigger backed by a
 * GenericTrait and drops blank, commented and malformed lines. encode writes only source and name
 * back. archive strips from the raw lines every line whose decoded name matches a selected
 * trigger. decode and archive both parse through decodeFeat, so they accept and reject the same
 * lines.
 */
package com.ralvavia.temp_extraction.plugin.feature.util.file.decoder;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.dm.DM;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class FeatsDecoder implements FileDecoder<FeatureTrigger> {
    private static final Logger lg = Logger.getLogger(FeatsDecoder.class);
    public static final String KEY = "Trait";
    public static final String DELIMITER = "|";

    @Override
    public File getFile(DM dm) {
        File file = null;
        try {
            // Any failure to open the file is logged at debug level only, and null is returned to
            // the caller.
            file = dm.accessGameFile((short) 200);
        } catch (Exception e) {
            lg.debug(e);
        }
        return file;
    }

    @Override
    public List<FeatureTrigger> decode(List<String> fileContent) {
        List<FeatureTrigger> triggers = new ArrayList<>();
        for (String s : fileContent) {
            FeatureTrigger res = decodeFeat(s);
            // A null from decodeFeat marks a skipped line, so the result can be shorter than the
            // input; input order is kept.
            if (res != null) {
                triggers.add(res);
            }
        }
        return triggers;
    }

    @Override
    public List<String> encode(List<FeatureTrigger> objects) {
        List<String> res = new ArrayList<>();
        for (FeatureTrigger featureTrigger : objects) {
            res.add(encodeFeat(featureTrigger));
        }
        return res;
    }

    @Override
    public List<String> archive(List<String> original, List<FeatureTrigger> selected) {
        List<String> archive = new ArrayList<>();
        for (int i = 0; i < original.size(); i++) {
            String item = original.get(i);
            FeatureTrigger res = decodeFeat(item);
            if (res != null) {
                for (FeatureTrigger trigger : selected) {
                    // Names are compared exactly and case-sensitively, so a line that matches two
                    // selected triggers is collected twice.
                    if (res.getName().equals(trigger.getName())) {
                        archive.add(item);
                    }
                }
            }
        }
        // The caller's list is changed in place and returned. removeAll drops every string equal
        // to one collected above, so a selected line given twice goes twice.
        original.removeAll(archive);
        return original;
    }


    private String encodeFeat(FeatureTrigger trigger) {
        StringBuffer buf = new StringBuffer();
        // Output is the source, the bar, then the name, e.g. "Core|Dodge"; extra tokens from the
        // decoded line are not written back.
        buf.append(trigger.getSource());
        buf.append(DELIMITER);
        buf.append(trigger.getName());
        return buf.toString();
    }

    private FeatureTrigger decodeFeat(String token) {
        token = token.trim();
        // The # check runs after trimming, so a line with spaces before # is still skipped.
        if (token.length() > 0 && !token.startsWith("#")) {
            // StringTokenizer treats consecutive bars as one and skips empty tokens, so
            // "Core||Dodge" still yields two tokens.
            StringTokenizer sTokenFeat = new StringTokenizer(token, DELIMITER);
            try {
                // A line with fewer than two tokens makes nextToken throw, and the catch below
                // turns that into a null result.
                String source = sTokenFeat.nextToken();
                String name = sTokenFeat.nextToken();
                FeatureTrigger featureTrigger = new GenericTrait();
                featureTrigger.setSource(source);
                featureTrigger.setName(name);
                if (sTokenFeat.hasMoreTokens()) {
                    // extra tokens must be booleans or numbers; zero values are logged
                    String[] tokens = new String[sTokenFeat.countTokens()];
                    for (int i = 0; i < tokens.length; i++) {
                        tokens[i] = sTokenFeat.nextToken();
                        if (!tokens[i].equalsIgnoreCase("true") && !tokens[i].equalsIgnoreCase("false")
                                && Math.abs(Integer.valueOf(tokens[i])) <= 0) {
                            lg.warn("" + token);
                        }
                    }
                }
                return featureTrigger;
            } catch (Exception e) {
                lg.warn("Malformed feat {}", e);
                return null;
            }
        }
        return null;
    }
}
