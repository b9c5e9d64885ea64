package com.caltarex.converter.packetvideo;

/**
 * VideoStreamingImpl creates implementations by class name, so they need a public no-argument
 * constructor.
 */
public interface MediaFileHandler {

  /**
   * Method called when a file has been stored as a Media File.
   * 
   * @param name the local name of the file
   * @param expTime the file expiry time
   * 
   */
  public void toBeFlushed(String name, int expTime) throws Exception;

  /**
   * Method called when we want to check if a media file exists on the mirror.
   * 
   * @param name the local name of the file
   * 
   */
  public boolean check(String name);
}
