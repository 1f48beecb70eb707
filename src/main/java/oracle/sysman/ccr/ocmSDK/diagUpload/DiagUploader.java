/*
 * Checks a diagnostic zip package when constructed, then streams it in 64 KiB pieces over the
 * connection a subclass opened. The subclass fills the connection, the saved state, the starting
 * offset and the validation request before calling upload(). Each piece is sent at the current
 * offset, and the offset is saved straight after, so the saved progress never runs ahead of what
 * was sent. The upload ends by marking the state COMPLETED, or FAILED when it stops early.
 */
package oracle.sysman.ccr.ocmSDK.diagUpload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import oracle.sysman.ccr.common.exception.CSIMismatchException;
import oracle.sysman.ccr.common.exception.InternalException;
import oracle.sysman.ccr.common.exception.InvalidCredentialsException;
import oracle.sysman.ccr.common.exception.InvalidRequestException;
import oracle.sysman.ccr.common.exception.InvalidSRException;
import oracle.sysman.ccr.common.exception.KeyMismatchException;
import oracle.sysman.ccr.common.exception.MessageFormatException;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.exception.SRClosedException;
import oracle.sysman.ccr.common.exception.network.InvalidResponseException;
import oracle.sysman.ccr.common.exception.network.InvalidSessionException;
import oracle.sysman.ccr.common.exception.network.NotSupportedException;
import oracle.sysman.ccr.common.exception.network.ServerException;
import oracle.sysman.ccr.diagnostic.common.DiagUploadState;
import oracle.sysman.ccr.diagnostic.common.exception.DuplicateUploadException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.InvalidPackageException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageNotFoundException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateCreationException;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.SessionTimeoutLimitException;
import oracle.sysman.ccr.netmgr.UploadConnection;
import oracle.sysman.ccr.netmgr.ValidationRequest;
import oracle.sysman.ccr.util.Utils;

/**
 * Uploads one diagnostic package for a service request. The subclass opens m_diagCon and sets
 * m_uploadState and m_progress; upload() then sends the package from m_progress on, saving the
 * state after every piece, so that a restart can go on from there.
 */
public abstract class DiagUploader
{
   /** Size of the pieces the package is sent in */
   private static final int CHUNK_SIZE = 64 * 1024;

   /**
    * Set by the constructor along with the package; the remaining fields are left for the subclass
    * to fill before upload().
    */
   protected String m_SRNumber = null;
   protected DiagPackage m_diagPkg = null;
   /**
    * When true, upload() skips validation and goes on from m_progress.
    */
   protected boolean restart = false;
   protected String m_hostName = null;
   protected UploadConnection m_diagCon = null;
   protected DiagUploadState m_uploadState = null;
   /**
    * Byte offset of the next piece to send; also the value saved with each state update.
    */
   protected long m_progress = 0;
   protected ValidationRequest m_valRequest = null;
   /**
    * UPLOADING, COMPLETED or FAILED once upload() has run.
    */
   protected String m_state = null;

   /**
    * Fails before any upload when the package is missing, unreadable, not a zip, or cannot be
    * digested.
    */
   protected DiagUploader(String srNumber, String pkgPath)
      throws InvalidPackageException, PackageNotFoundException, PackageAccessException, InternalException
   {
      m_SRNumber = srNumber;
      m_diagPkg = new DiagPackage(new File(pkgPath));
   }

   /**
    * Saves the current state and progress.
    */
   protected void updateState() throws StateCreationException, StateAccessException
   {
      // Needs m_uploadState set by the subclass.
      m_uploadState.update(m_state, m_progress);
   }

   /**
    * Sends the credentials of a new upload, then the package from m_progress on, and ends with
    * the state COMPLETED; the state is FAILED if anything goes wrong once sending began.
    */
   protected void upload()
      throws StateCreationException, StateAccessException, NetworkException, KeyMismatchException,
             PackageAccessException, DuplicateUploadException, InvalidResponseException,
             SessionTimeoutLimitException, InvalidRequestException, ServerException, InvalidSessionException,
             InvalidSRException, MessageFormatException, NoSuchReqException, NotSupportedException,
             InvalidCredentialsException, SRClosedException, CSIMismatchException
   {
      // A restart does not send the validation request again; a new upload sends it before any
      // state is saved.
      if (!restart)
      {
         m_diagCon.validate(m_valRequest);
      }

      // Stays false unless every piece, complete() and the COMPLETED update have succeeded; the
      // finally block relies on it.
      boolean done = false;
      RandomAccessFile in = null;
      try
      {
         m_state = "UPLOADING";
         updateState();
         in = new RandomAccessFile(m_diagPkg.m_file, "r");
         // Resumes at the saved offset; m_progress starts at 0 unless the subclass sets it.
         in.seek(m_progress);
         byte[] buf = new byte[CHUNK_SIZE];
         // read returns -1 at the end of the file, which ends the loop; for a 150 KiB package sent
         // from 0, the pieces are 65536, 65536 and 22528 bytes, sent at offsets 0, 65536 and
         // 131072, leaving m_progress at 153600.
         for (int n; (n = in.read(buf)) > 0;)
         {
            m_diagCon.send(buf, n, m_progress);
            // Progress advances and is saved only after send returns, so a restart resends a piece
            // whose send failed rather than skipping it.
            m_progress += n;
            updateState();
         }
         // COMPLETED is saved only after the connection reports completion.
         m_diagCon.complete();
         m_state = "COMPLETED";
         updateState();
         done = true;
      }
      catch (IOException e)
      {
         // A read failure surfaces as PackageAccessException; the finally block still marks the
         // upload FAILED.
         throw new PackageAccessException("Cannot read the package " + m_diagPkg.m_file + ": " + e.getMessage());
      }
      finally
      {
         try
         {
            if (in != null)
            {
               in.close();
            }
         }
         catch (IOException ignore)
         {
         }
         // Any exception, network errors included, leaves done false and saves FAILED with the
         // offset reached.
         if (!done)
         {
            m_state = "FAILED";
            updateState();
         }
      }
   }

   /**
    * A diagnostic package: a zip archive, known by its file name, size and hex digest.
    */
   public static class DiagPackage
   {
      private File m_file;
      private long m_size;
      private String m_digest;

      DiagPackage(File file)
         throws InvalidPackageException, PackageNotFoundException, PackageAccessException, InternalException
      {
         m_file = file;
         if (!file.exists())
         {
            throw new PackageNotFoundException("The package " + file + " does not exist.");
         }
         if (file.isDirectory() || !file.canRead())
         {
            throw new PackageAccessException("The package " + file + " cannot be read.");
         }
         try
         {
            // Opening the file as a zip is only a format check; a ZipException means the file is
            // not a package.
            new ZipFile(file).close();
         }
         catch (ZipException e)
         {
            throw new InvalidPackageException("The file " + file + " is not a diagnostic package: " + e.getMessage());
         }
         catch (IOException e)
         {
            throw new PackageAccessException("The package " + file + " cannot be read: " + e.getMessage());
         }

         try
         {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            InputStream in = new FileInputStream(file);
            try
            {
               byte[] buf = new byte[CHUNK_SIZE];
               for (int n; (n = in.read(buf)) > 0;)
               {
                  md.update(buf, 0, n);
                  // The size is counted from the bytes digested, so it matches the digest.
                  m_size += n;
               }
            }
            finally
            {
               in.close();
            }
            m_digest = Utils.toHex(md.digest());
         }
         catch (NoSuchAlgorithmException e)
         {
            throw new InternalException("No SHA-256 digest: " + e.getMessage());
         }
         catch (IOException e)
         {
            throw new PackageAccessException("The package " + file + " cannot be read: " + e.getMessage());
         }
      }

      /** The file name, without its directory */
      public String getName()
      {
         return m_file.getName();
      }

      public long getSize()
      {
         return m_size;
      }

      public String getDigest()
      {
         return m_digest;
      }
   }
}
