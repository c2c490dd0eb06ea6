package unnamed

/**
 * A step of chunked decoding (see ChunkDecoder), with the types its members name.
 */
interface ChunkProcessor

/**
 * Reads the chunks of one input.
 */
class ChunkReader

/**
 * The header of one chunk.
 */
class ChunkHeader

class DecodeException(message: String? = null) : Exception(message)
