// Stand-in for the JSR-135 (Mobile Media API) VideoControl interface, which MicroEmulator's
// MIDP jars lack and no registry serves. The game only declares fields of this type.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VideoControl extends Control {
}
