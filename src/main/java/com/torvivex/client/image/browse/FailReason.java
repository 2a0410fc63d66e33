package com.torvivex.client.image.browse;

/**
 * Why a picture failed to load; the loaders pass null for now.
 */
public class FailReason {
}
