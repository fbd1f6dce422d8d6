// Stand-in for pridalix.ogg.OggStreamState (Ogg logical stream binding), handed on to com.jcraft.jogg.StreamState of org.jcraft:jorbis.
package pridalix.ogg;

import com.jcraft.jogg.StreamState;

public class OggStreamState extends StreamState {
}
