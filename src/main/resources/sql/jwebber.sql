-- jwebber schema for MariaDB: load it into an empty database, e.g.
--   mariadb -h 127.0.0.1 -u root -e 'create database jwebber'
--   mariadb -h 127.0.0.1 -u root jwebber < src/main/resources/sql/jwebber.sql

ALTER DATABASE CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
SET NAMES utf8mb4;
SET default_storage_engine = InnoDB;

-- channel tree
CREATE TABLE cms_09_canali (
  n09_cha_oid INT NOT NULL AUTO_INCREMENT,
  v09_cha_nome VARCHAR(50) NOT NULL DEFAULT '',
  v09_cha_descr VARCHAR(255) NOT NULL DEFAULT '',
  n09_cha_parent_oid INT NOT NULL DEFAULT 0,
  n09_pag_oid INT NULL,
  n09_cha_online_preview TINYINT(1) NOT NULL DEFAULT 0,
  n09_cha_online_produz TINYINT(1) NOT NULL DEFAULT 0,
  n09_cha_workflow TINYINT(1) NOT NULL DEFAULT 0,
  n09_cha_order INT NULL,
  v09_cha_usertypes VARCHAR(255) NOT NULL DEFAULT '',
  v09_cha_type VARCHAR(20) NOT NULL DEFAULT '',
  v09_cha_link VARCHAR(255) NOT NULL DEFAULT '',
  n09_cha_islink TINYINT(1) NOT NULL DEFAULT 0,
  n09_cha_isroot TINYINT(1) NOT NULL DEFAULT 0,
  n09_cha_ishttps TINYINT(1) NOT NULL DEFAULT 0,
  v09_cha_position VARCHAR(10) NOT NULL DEFAULT '',
  v09_cha_book VARCHAR(50) NOT NULL DEFAULT '',
  n09_cha_no_map TINYINT(1) NOT NULL DEFAULT 0,
  n09_cha_level INT NOT NULL DEFAULT 0,
  n09_cha_keywords VARCHAR(1000) NULL,
  n09_cha_key_desc VARCHAR(1000) NULL,
  PRIMARY KEY (n09_cha_oid),
  KEY (n09_cha_parent_oid),
  KEY (v09_cha_type, v09_cha_book)
);

-- contents: the values of the alias slots of their content type
CREATE TABLE cms_11_contenuti (
  n11_cnt_oid INT NOT NULL AUTO_INCREMENT,
  n11_tic_oid INT NOT NULL,
  v11_cnt_testo1 TEXT NULL,
  v11_cnt_testo2 TEXT NULL,
  v11_cnt_testo3 TEXT NULL,
  v11_cnt_testo4 TEXT NULL,
  v11_cnt_testo5 TEXT NULL,
  v11_cnt_testo6 TEXT NULL,
  v11_cnt_testo7 TEXT NULL,
  v11_cnt_testo8 TEXT NULL,
  v11_cnt_testo9 TEXT NULL,
  v11_cnt_testo10 TEXT NULL,
  n11_cnt_float1 DOUBLE NULL,
  n11_cnt_float2 DOUBLE NULL,
  n11_cnt_intero1 INT NULL,
  n11_cnt_intero2 INT NULL,
  v11_cnt_link1 VARCHAR(255) NULL,
  v11_cnt_link2 VARCHAR(255) NULL,
  v11_cnt_link3 VARCHAR(255) NULL,
  v11_cnt_link4 VARCHAR(255) NULL,
  v11_cnt_link5 VARCHAR(255) NULL,
  v11_cnt_image1 VARCHAR(255) NULL,
  v11_cnt_image2 VARCHAR(255) NULL,
  v11_cnt_image3 VARCHAR(255) NULL,
  v11_cnt_image4 VARCHAR(255) NULL,
  v11_cnt_image5 VARCHAR(255) NULL,
  d11_cnt_data1 DATETIME NULL,
  d11_cnt_data2 DATETIME NULL,
  d11_cnt_data3 DATETIME NULL,
  d11_cnt_data4 DATETIME NULL,
  d11_cnt_data5 DATETIME NULL,
  v11_cnt_attach1 VARCHAR(255) NULL,
  v11_cnt_attach2 VARCHAR(255) NULL,
  v11_cnt_attach3 VARCHAR(255) NULL,
  v11_cnt_attach4 VARCHAR(255) NULL,
  v11_cnt_attach5 VARCHAR(255) NULL,
  v11_cnt_attach6 VARCHAR(255) NULL,
  v11_cnt_attach7 VARCHAR(255) NULL,
  v11_cnt_attach8 VARCHAR(255) NULL,
  v11_cnt_attach9 VARCHAR(255) NULL,
  v11_cnt_attach10 VARCHAR(255) NULL,
  v11_cnt_selection1 VARCHAR(255) NULL,
  v11_cnt_selection2 VARCHAR(255) NULL,
  v11_cnt_selection3 VARCHAR(255) NULL,
  v11_cnt_selection4 VARCHAR(255) NULL,
  v11_cnt_selection5 VARCHAR(255) NULL,
  PRIMARY KEY (n11_cnt_oid),
  KEY (n11_tic_oid)
);

CREATE TABLE cms_12_contenuti_metadata (
  n12_cnt_oid INT NOT NULL,
  n12_cmd_online TINYINT(1) NOT NULL DEFAULT 0,
  d12_cmd_dat_creaz DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
  d12_cmd_dat_iniz DATETIME NULL,
  d12_cmd_dat_fine DATETIME NULL,
  d12_cmd_dat_mod DATETIME NULL,
  d12_cmd_approved DATETIME NULL,
  d12_cmd_deleted DATETIME NULL,
  v12_cmd_descr VARCHAR(255) NULL,
  PRIMARY KEY (n12_cnt_oid)
);

-- user profiles
CREATE TABLE cms_30_profilo (
  id_profilo VARCHAR(20) NOT NULL,
  denominazione VARCHAR(100) NOT NULL,
  PRIMARY KEY (id_profilo)
);

INSERT INTO cms_30_profilo (id_profilo, denominazione) VALUES
  ('ANON', 'Anonymous visitors'),
  ('ADMIN', 'Administrators');
