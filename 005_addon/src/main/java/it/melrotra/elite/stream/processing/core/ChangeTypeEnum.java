package it.melrotra.elite.stream.processing.core;

/**
 * How a source or a drain of the stream processor changed.
 */
public enum ChangeTypeEnum
{
	CREATE, DELETE
}
