package com.calsatro.res;

/**
 * The preference for how imported images are shaped; it holds no setting yet.
 */
public class RESImageShaper {
}
