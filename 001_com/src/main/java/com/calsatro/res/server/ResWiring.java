package com.calsatro.res.server;

/**
 * Where a content import put the images it brought: what a product's library entries are read against.
 */
public final class ResWiring {
}
