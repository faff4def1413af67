-- Repositorio ECM (Oracle) del servidor de File Transfer: la version y la ruta de cada fichero que se distribuye
-- a los clientes de una aplicacion (ATAEFTVersionECMController). Se crea si no existe.
CREATE SCHEMA IF NOT EXISTS ADMECM;
CREATE TABLE IF NOT EXISTS ADMECM.VCS03 (FILE_NAME VARCHAR(255) NOT NULL, CURRENT_FILE_VERSION INTEGER,
  HOME_PATH VARCHAR(500), HOME_HOST VARCHAR(100), HOME_AREA VARCHAR(30) NOT NULL, PRIMARY KEY (FILE_NAME, HOME_AREA));
