package com.calsatro.d20.dm.options;

/**
 * The judge's preference for importing creature images; it holds no setting yet.
 */
public class D20PreferenceModel_ImportCreatureImage {
}
