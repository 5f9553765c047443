/*
 * A card file's bare name and its full card path, which FileListTask builds below /DCIM.
 */
package it.fc.cr2downloaddemo;

final class RemoteFile
{
	String name;
	String path;
}
