/*
 * A contract for decoding one chunk from a reader into a byte array the caller supplies.
 */
package unnamed;

public interface ChunkDecoder extends ChunkProcessor {

    boolean decode(ChunkReader reader, byte[] output, ChunkHeader header) throws DecodeException;

}
