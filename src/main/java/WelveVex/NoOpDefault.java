package WelveVex;

/**
 * Takes all behaviour from TwoStageCodec unchanged.
 */
class NoOpDefault extends TwoStageCodec {}
