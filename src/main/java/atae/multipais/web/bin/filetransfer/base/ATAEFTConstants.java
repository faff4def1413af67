package atae.multipais.web.bin.filetransfer.base;

public interface ATAEFTConstants {
      //*****************************************************
      //***DEFINICION DE COMANDOS DE LA CONSOLA DE ADMINIS***
      //*****************************************************
      //Comandos validos con la consola
      public static final String CONNECT = "CO";
      // Un cliente solicita cancelar la transferencia actual
      public static final String CANCEL = "CA";
      public static final String CLOSE = "CL";
      //Send File
      public static final String SEND_FILE = "SF";
      //Receive File
      public static final String RECEIVE_FILE = "RF";
      //Update File
      public static final String UPDATE_FILE = "UF";
      //Update App
      public static final String UPDATE_APP = "UA";

      //Claves para relacionar los datos a transferir con sus caracteristicas
      public static final String F_COMMAND = "ft_command";
      public static final String F_DATA = "ft_Data";
      public static final String F_RC = "ft_RC";
      public static final String F_FILENAME = "ft_FileName";
      public static final String F_FILENAME_S = "ft_FileNameServer";  //Es el constante para el FileNameServer
      public static final String F_PATH = "ft_FilePath";
      public static final String F_FILESIZE = "ft_FileSize";
      public static final String F_FILESEEK = "ft_FileSeek";
      public static final String F_BUFFERSIZE = "ft_BufferSize";
      public static final String F_USERID = "ft_UserId";
      public static final String F_PASSWORD = "ft_Pasword";
      //Claves para interfaces de configuracion
      public static final String F_CURRENTDIR = "ft_CurrentDir";
      public static final String F_TIMESTAMP = "ft_TimeStamp";

      // parametro compresion
      public static final String F_COMPRESSION = "ft_compression";
      // parametro compresion distribuida
      public static final String F_COMPRESSION_D = "ft_compression_distribution";

      // parametro interaccion de usuario
      public static final String F_USER_INTERAC = "ft_user_interaction";

      //Parametro general suffijo del todo Temporal
      public static final String TEMP_SUFFIX = "temp";

      // constante ZIP
      public static final String ZIP_SUFFIX = "zip";

      //Constantes para nombres de Eventos
      public static final String REMOTE_TRANSFER_EVENT = "RFTEvent";
      public static final String PROGRESS_EVENT = "FTProgressEvent";
      public static final String PROGRESS_END_EVENT = "FTProgressEndEvent";
      public static final String INTERRUPTION_EVENT = "FTInterruptionEvent";
      public static final String OVERRIDE_EVENT = "FTOverrideEvent";
      public static final String REPEAT_EVENT = "FTRepeatEvent";
      public static final String EXCEP_EVENT = "FTExceptionEvent";
      public static final String UPLOAD_END_EVENT = "FTUploadEndEvent";
      public static final String DOWNLOAD_END_EVENT = "FTDownloadEndEvent";
      public static final String UPDATE_FILES_END_EVENT = "FTUpdateFilesEndEvent";
      public static final String NO_SESSION_EVENT = "FTNoSessionEvent";
      public static final String SELECT_DIALOG_EVENT = "FTSelectDialogEvent";
      public static final String USER_AUTHENTICATION_EVENT = "FTUserAuthenticationEvent";
      //Valores del codigo de respuesta
      public static final String RC_OK = "OK";
      public static final String RC_NOK = "NOK";
      public static final String RCN_EXCEP = "ServerException";
      public static final String RCN_NOAUTH = "UserNotAuthorized";
      public static final String RCN_NOSESS = "SessionNotEstablished";
      public static final String RC_OVERRIDE = "TransferOverride";
      public static final String RC_INTERRUPTION = "TransferInterrupted";
      public static final String RC_RESET = "TransferReset";
      public static final String RC_REPEAT = "TransferRepeat";


      //Constantes relacionadas con los parametros de los eventos
      public static final String EV_ACTION = "action";
      public static final String EV_LOCALDIR = "localDir";
      public static final String EV_REMOTEDIR = "remoteDir";
      public static final String EV_FILENAME = "fileName";
      public static final String EV_FILESIZE = "fileSize";
      public static final String EV_FILESEEK = "fileSeek";
      public static final String EV_USERID = "userId";
      public static final String EV_PASSWORD = "password";
      public static final String EV_SEMAPHORE = "Semaphore";
      public static final String EV_MESSAGE = "Message";

      //Constantes relacionadas con las acciones de transferencia de fichero
      public static final String ACTION_SEND = "Enviando";
      public static final String ACTION_REC = "Recibiendo";
      public static final String ACTION_UPD = "Actualizando";
      public static final String ACTION_SEND_AUT = "EnvAutomat";


      // Respuestas del usuario ante interrupciones y sobreescrituras
      public static final int USER_INTERRUP_CONTINUE = 1;
      public static final int USER_INTERRUP_RESUME = 2;
      public static final int USER_INTERRUP_CANCEL = 3;
      public static final int USER_OVERR_YES = 4;
      public static final int USER_OVERR_NO = 5;

    // Tipos de transferencia
    public static final String UPLOAD = "upload";
    public static final String DOWNLOAD = "download";
    public static final String UPDATE = "updateFiles";

    // Estados de la transferencia
    public static final String INITIALIZED = "Inicializada";
    public static final String SUCCESS_END = "Finalizada OK";
    public static final String NOSUCCESS_END = "Error";
    public static final String CANCELED = "Cancelada";
    public static final String INTERRUPTED = "Interrumpida";
    public static final String RESET = "Recomenzada";
}
