// Stand-in for Fabric's Kit (io.fabric.sdk.android, not served here): the type Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
