-- PostgreSQL stand-in for the Oracle database of the message intermediary and the vpop web layer:
-- the tables. Each Oracle package becomes a schema of the same name (02_kozv.sql, 03_common.sql);
-- the EUC register lives in schema euc, the code tables in etr, the locks in x_lockmgr.
-- LOBs: message XML versions and attachments are large objects (oid), because the code writes
-- into the locator a procedure hands back; other BLOBs are bytea, CLOBs are text.
-- Dates: validity ranges (ekezd..evege) are timestamps; an open end is 2099-12-31 23:59:59.

CREATE SCHEMA euc;
CREATE SCHEMA etr;
CREATE SCHEMA x_lockmgr;
CREATE SCHEMA common;
CREATE SCHEMA kozv_adapter_pkg;
CREATE SCHEMA kozv_euc_select_pkg;
CREATE SCHEMA kozv_konvert_pkg;
CREATE SCHEMA kozv_uzenet_pkg;
CREATE SCHEMA kozv_workflow_pkg;
CREATE SCHEMA kozv_workflow_engine_pkg;
CREATE SCHEMA kozv_workflow_engine_darab_pkg;
CREATE SCHEMA kozv_db_bus_transfer;

-- The parameters of a stored-procedure action, as run_sp_akcio receives them.
CREATE TYPE wf_akcioparam_type AS (technev varchar(100), ertek varchar(4000));
CREATE DOMAIN wf_akcioparams_lista AS wf_akcioparam_type[];

-- EUC register: channels, schemas with their includes and business ids, clients, certificates

CREATE TABLE euc.euc_csatorna (
  azon integer NOT NULL,
  verzio integer NOT NULL,
  nev varchar(200),
  technev varchar(100) NOT NULL,
  tkelt timestamp(0) NOT NULL DEFAULT clock_timestamp()::timestamp(0),
  ekezd timestamp(0) NOT NULL,
  evege timestamp(0) NOT NULL DEFAULT '2099-12-31 23:59:59',
  uzemel char(1) DEFAULT 'T',
  kjog char(1) DEFAULT 'F',
  jogell char(1) DEFAULT 'F',
  semaell char(1) DEFAULT 'F',
  fkuldhet char(1) DEFAULT 'F',
  kozvetlen char(1) DEFAULT 'F',
  megjszint varchar(20),
  szerviz_csatorna_azon integer,
  PRIMARY KEY (azon, verzio)
);

CREATE TABLE euc.euc_sema (
  azon integer NOT NULL,
  verzio integer NOT NULL,
  nev varchar(400) NOT NULL,
  technev varchar(200),
  filenev varchar(400),
  xsd text,
  tkelt timestamp(0) NOT NULL DEFAULT clock_timestamp()::timestamp(0),
  ekezd timestamp(0) NOT NULL,
  evege timestamp(0) NOT NULL DEFAULT '2099-12-31 23:59:59',
  PRIMARY KEY (azon, verzio)
);

-- include schemas (msema) of a message schema (esema)
CREATE TABLE euc.euc_masod_sema (
  esema_azon integer NOT NULL,
  msema_azon integer NOT NULL,
  verzio integer NOT NULL DEFAULT 1,
  tkelt timestamp(0) NOT NULL DEFAULT clock_timestamp()::timestamp(0),
  ekezd timestamp(0) NOT NULL,
  evege timestamp(0) NOT NULL DEFAULT '2099-12-31 23:59:59',
  PRIMARY KEY (esema_azon, msema_azon, verzio)
);

CREATE TABLE euc.euc_uzleti_azonosito (
  id integer PRIMARY KEY,
  sema_azon integer NOT NULL,
  technev varchar(100) NOT NULL,
  nev varchar(200),
  xpath varchar(4000) NOT NULL,
  tkelt timestamp(0) NOT NULL DEFAULT clock_timestamp()::timestamp(0),
  ekezd timestamp(0) NOT NULL,
  evege timestamp(0) NOT NULL DEFAULT '2099-12-31 23:59:59'
);

CREATE TABLE euc.euc_ugyfel (
  azon integer NOT NULL,
  verzio integer NOT NULL,
  nev varchar(400),
  vpid varchar(50),
  adoazon varchar(50),
  tkelt timestamp(0) NOT NULL DEFAULT clock_timestamp()::timestamp(0),
  ekezd timestamp(0) NOT NULL,
  evege timestamp(0) NOT NULL DEFAULT '2099-12-31 23:59:59',
  PRIMARY KEY (azon, verzio)
);

CREATE TABLE euc.euc_bejelento (
  azon integer NOT NULL,
  verzio integer NOT NULL,
  nev varchar(400),
  adoszam varchar(50) NOT NULL,
  tkelt timestamp(0) NOT NULL DEFAULT clock_timestamp()::timestamp(0),
  ekezd timestamp(0) NOT NULL,
  evege timestamp(0) NOT NULL DEFAULT '2099-12-31 23:59:59',
  PRIMARY KEY (azon, verzio)
);

CREATE TABLE euc.euc_tanusitvany (
  azon integer PRIMARY KEY,
  felh_azon integer NOT NULL,
  tanusitvany text,
  tipus varchar(20),
  ujjlenyomat varchar(200),
  tan_ekezd date NOT NULL,
  tan_evege date NOT NULL,
  tkelt timestamp(0) NOT NULL DEFAULT clock_timestamp()::timestamp(0),
  ekezd timestamp(0) NOT NULL,
  evege timestamp(0) NOT NULL DEFAULT '2099-12-31 23:59:59',
  uskod varchar(30),
  luskod varchar(30)
);

-- Workflows: actions with parameters, states, outcomes; engines and their queue

CREATE TABLE kozv_workflow (
  id integer PRIMARY KEY,
  technev varchar(100) NOT NULL,
  nev varchar(200),
  workflow_def_xml text
);

CREATE TABLE kozv_workflow_akcio (
  id integer PRIMARY KEY,
  kozv_workflow_id integer NOT NULL REFERENCES kozv_workflow,
  technev varchar(100) NOT NULL,
  nev varchar(200),
  akcio_tipus varchar(10) NOT NULL,
  akcio_target varchar(200)
);

CREATE TABLE kozv_workflow_akcio_param (
  kozv_workflow_akcio_id integer NOT NULL REFERENCES kozv_workflow_akcio,
  technev varchar(100) NOT NULL,
  nev varchar(200),
  ertek varchar(4000),
  leiras varchar(4000),
  PRIMARY KEY (kozv_workflow_akcio_id, technev)
);

-- kozv_workflow_id is null for the engine's error states (negative ids), shared by every workflow.
CREATE TABLE kozv_workflow_allapot (
  id integer PRIMARY KEY,
  kozv_workflow_id integer REFERENCES kozv_workflow,
  technev varchar(100) NOT NULL,
  nev varchar(200),
  kozv_workflow_kov_akcio_id integer REFERENCES kozv_workflow_akcio,
  kezdo_allapot char(1) NOT NULL DEFAULT 'F',
  felfuggeszt char(1) NOT NULL DEFAULT 'F',
  varakozo char(1) NOT NULL DEFAULT 'F',
  graf_opciok varchar(400),
  riasztando char(1) NOT NULL DEFAULT 'F',
  resz_folyamat_vege char(1) NOT NULL DEFAULT 'F'
);

INSERT INTO kozv_workflow_allapot (id, technev, nev, riasztando) VALUES
  (-1, 'HianyzoKezdoAllapot', 'A workflow-nak nincs kezdoallapota', 'T'),
  (-2, 'TobbKezdoAllapot', 'A workflow-nak tobb kezdoallapota van', 'T'),
  (-3, 'HianyzoWorkflow', 'Nem talalhato workflow az uzenethez', 'T'),
  (-4, 'TobbWorkflow', 'Tobb workflow talalhato az uzenethez', 'T'),
  (-5, 'HianyzoSema', 'Nem talalhato sema az uzenethez', 'T'),
  (-6, 'TobbSema', 'Tobb sema talalhato az uzenethez', 'T'),
  (-7, 'RendszerHiba', 'Rendszerhiba', 'T'),
  (-8, 'HianyzoCsatorna', 'Nem talalhato csatorna az uzenethez', 'T'),
  (-9, 'TobbCsatorna', 'Tobb csatorna talalhato az uzenethez', 'T');

CREATE TABLE kozv_workflow_akcio_kimenet (
  kozv_workflow_akcio_id integer NOT NULL REFERENCES kozv_workflow_akcio,
  technev varchar(100) NOT NULL,
  kozv_workflow_allapot_id integer NOT NULL REFERENCES kozv_workflow_allapot,
  PRIMARY KEY (kozv_workflow_akcio_id, technev)
);

-- Which workflow a message type (channel, schema, direction) runs, with its parameter overrides.
CREATE TABLE kozv_wf_uzenettip (
  id integer PRIMARY KEY,
  kozv_workflow_id integer NOT NULL REFERENCES kozv_workflow,
  euc_csatorna_azon integer NOT NULL,
  euc_sema_azon integer NOT NULL,
  transzfer_irany varchar(10) NOT NULL,
  ekezd timestamp(0) NOT NULL,
  evege timestamp(0) NOT NULL DEFAULT '2099-12-31 23:59:59'
);

CREATE TABLE kozv_wf_uztip_akc_param (
  kozv_wf_uzenettip_id integer NOT NULL REFERENCES kozv_wf_uzenettip,
  kozv_workflow_akcio_id integer NOT NULL REFERENCES kozv_workflow_akcio,
  technev varchar(100) NOT NULL,
  nev varchar(200),
  ertek varchar(4000),
  leiras varchar(4000),
  PRIMARY KEY (kozv_wf_uzenettip_id, kozv_workflow_akcio_id, technev)
);

CREATE TABLE kozv_workflow_engine (
  id integer PRIMARY KEY,
  technev varchar(100) NOT NULL,
  nev varchar(200),
  db_queue varchar(100) NOT NULL,
  num_workers integer NOT NULL DEFAULT 1,
  engedelyezve char(1) NOT NULL DEFAULT 'T',
  transzfer_irany varchar(10),
  single_cluster_thread char(1) NOT NULL DEFAULT 'F'
);

-- Queued workflow events: 1 = start, 2 = continue. Each row has a sequence
-- kozv_workflow_pkg.proba_<id> that counts its dequeues; a sequence is not rolled back, so a
-- dequeue undone by a failed run still counts.
CREATE TABLE kozv_workflow_queue (
  id bigserial PRIMARY KEY,
  queue_name varchar(100) NOT NULL,
  kozv_uzenet_id bigint NOT NULL,
  workflow_event_type integer NOT NULL,
  tkelt timestamp NOT NULL DEFAULT clock_timestamp()::timestamp
);

-- Messages: head, hkp details, XML versions, attachments, states, waits, business ids, keys

CREATE TABLE kozv_uzenet (
  id bigserial PRIMARY KEY,
  euc_csatorna_azon integer,
  euc_felh_azon integer,
  euc_sema_azon integer,
  cimzett varchar(400),
  valasz_cimzett varchar(400),
  ugyfel_kuldte char(1),
  guid varchar(100),
  ref_guid varchar(100),
  bekuldes timestamp,
  atvetel timestamp,
  atadhato timestamp,
  atadas timestamp,
  kozv_workflow_id integer,
  transzfer_irany varchar(10),
  uzenet_osztaly_tipus varchar(20) NOT NULL DEFAULT 'normal',
  kepviselt_ugyfel varchar(400),
  euc_ugyfel_azon integer,
  kuldo varchar(400),
  clip_id varchar(200),
  priority integer,
  order_tag varchar(200),
  ordinal numeric,
  last_message char(1)
);
CREATE INDEX kozv_uzenet_guid_i ON kozv_uzenet (guid);
CREATE INDEX kozv_uzenet_order_tag_i ON kozv_uzenet (order_tag);

CREATE TABLE kozv_uzenet_hkp_info (
  kozv_uzenet_id bigint PRIMARY KEY REFERENCES kozv_uzenet,
  erkeztetesi_szam varchar(100),
  hivatkozasi_szam varchar(100),
  kapcsolati_kod varchar(100),
  erkeztetes timestamp,
  euc_bejelento_azon integer,
  euc_bejelento_neve varchar(400),
  euc_bejelento_email varchar(400),
  adoazon varchar(50),
  vpid varchar(50),
  dok_tipus_azonosito varchar(100),
  dok_tipus_leiras varchar(400),
  dok_tipus_verzio varchar(50),
  fajl_nev varchar(400),
  valasz_titkositando char(1),
  rendszer_uzenet char(1),
  web_elofeldolg_statusz varchar(50),
  web_elofeldolg_hiba varchar(4000),
  viszont_azonositas_statusz varchar(50),
  dig_sign_statusz varchar(50),
  dig_sign_mezok varchar(4000),
  dig_sign_info text,
  dig_sign_ell_uskod varchar(30),
  dig_sign_ell_tkelt date,
  web_statusz varchar(50),
  idopecset bytea,
  sessionid varchar(200),
  jovahagyasi_statusz varchar(50),
  jovahagyasi_hatarido date,
  jovahagyas_tkelt date,
  ebev_bejelento varchar(100),
  barkod varchar(100),
  iktatoszam varchar(100),
  hkp varchar(100),
  felado_hivatal_rnev varchar(100),
  felado_hivatal_azon varchar(100)
);

CREATE TABLE kozv_uzenet_xml (
  kozv_uzenet_id bigint NOT NULL REFERENCES kozv_uzenet,
  pozicio integer NOT NULL,
  uzenet_xml oid,
  content_type varchar(100),
  tkelt timestamp NOT NULL DEFAULT clock_timestamp()::timestamp,
  PRIMARY KEY (kozv_uzenet_id, pozicio)
);

CREATE TABLE kozv_uzenet_csatolmany (
  kozv_uzenet_id bigint NOT NULL REFERENCES kozv_uzenet,
  pozicio integer NOT NULL,
  mime_type varchar(200),
  formatum varchar(20),
  nev varchar(400),
  megjegyzes varchar(4000),
  csatolmany_azon varchar(200),
  virus_ellen_eredmeny varchar(50),
  virus_ellen_hiba varchar(4000),
  csatolmany oid,
  PRIMARY KEY (kozv_uzenet_id, pozicio)
);

CREATE TABLE kozv_uzenet_allapot (
  id bigserial PRIMARY KEY,
  kozv_uzenet_id bigint NOT NULL REFERENCES kozv_uzenet,
  tkelt timestamp NOT NULL DEFAULT clock_timestamp()::timestamp,
  kozv_workflow_akcio_id integer,
  kozv_workflow_allapot_id integer NOT NULL REFERENCES kozv_workflow_allapot,
  hiba_kod varchar(200),
  hiba_szoveg varchar(4000),
  hiba_exception text
);
CREATE INDEX kozv_uzenet_allapot_uzenet_i ON kozv_uzenet_allapot (kozv_uzenet_id);

CREATE TABLE kozv_uzenet_varakozas (
  id bigserial PRIMARY KEY,
  varakozo_kozv_uzenet_id bigint NOT NULL REFERENCES kozv_uzenet,
  aktivalo_kozv_uzenet_id bigint,
  varakozas_tkelt timestamp NOT NULL DEFAULT clock_timestamp()::timestamp,
  aktivalas_tkelt timestamp
);

CREATE TABLE kozv_uzenet_uzleti_azon (
  id bigserial PRIMARY KEY,
  kozv_uzenet_id bigint NOT NULL REFERENCES kozv_uzenet,
  euc_uzleti_azonosito_id integer NOT NULL,
  ertek varchar(4000)
);

CREATE TABLE kozv_bejelento_kulcs (
  kozv_uzenet_id bigint,
  kulcs_lekeres_uzenet_id bigint PRIMARY KEY,
  kulcs_valasz_uzenet_id bigint,
  kulcs_lekeres_statusz varchar(50),
  kulcs bytea
);

-- Conversions: one row per template, in pozicio order
CREATE TABLE kozv_konvert (
  euc_sema_azon integer NOT NULL,
  euc_csatorna_azon integer NOT NULL,
  verzio integer NOT NULL,
  pozicio integer NOT NULL,
  technev varchar(100),
  nev varchar(200),
  konverzio_target varchar(200) NOT NULL,
  konverzio_param varchar(4000),
  tkelt timestamp(0) NOT NULL DEFAULT clock_timestamp()::timestamp(0),
  ekezd timestamp(0) NOT NULL,
  evege timestamp(0) NOT NULL DEFAULT '2099-12-31 23:59:59',
  dok_tipus_azonosito varchar(100),
  dok_tipus_min_verzio varchar(50),
  dok_tipus_max_verzio varchar(50),
  sablon bytea,
  PRIMARY KEY (euc_sema_azon, euc_csatorna_azon, verzio, pozicio)
);

-- Transfer adapters
CREATE TABLE kozv_csatorna_adapter (
  id integer PRIMARY KEY,
  euc_csatorna_technev varchar(400),
  technev varchar(100) NOT NULL,
  nev varchar(200),
  java_osztaly varchar(400),
  engedelyezve char(1) NOT NULL DEFAULT 'F',
  transzfer_irany varchar(10)
);

CREATE TABLE kozv_csatorna_adapter_param (
  kozv_csatorna_adapter_id integer NOT NULL REFERENCES kozv_csatorna_adapter,
  technev varchar(100) NOT NULL,
  nev varchar(200),
  ertek varchar(4000),
  leiras varchar(4000),
  PRIMARY KEY (kozv_csatorna_adapter_id, technev)
);

-- Settings of the intermediary, read at start (DBParamsPropertyPlaceholderConfigurer); an entry of
-- kozvetito.properties wins over a row of the same name
CREATE TABLE kozv_beallitas (
  technev varchar(200) PRIMARY KEY,
  ertek varchar(4000) NOT NULL
);

-- Record locks of the web screens (X_LOCKMGR)
CREATE TABLE x_lockmgr.rsc_lock (
  alrendszer varchar(50) NOT NULL,
  resource varchar(400) NOT NULL,
  wid varchar(200),
  uskod varchar(30) NOT NULL,
  fromdate timestamp(0) NOT NULL,
  PRIMARY KEY (alrendszer, resource)
);

-- Code tables (ETR_SZOTAR, view in 03_common.sql)
CREATE TABLE etr.etr_szotar (
  kodtip varchar(50) NOT NULL,
  kodazon varchar(50) NOT NULL,
  megnevezes varchar(400),
  ekezd timestamp(0) NOT NULL,
  evege timestamp(0) NOT NULL DEFAULT '2099-12-31 23:59:59',
  PRIMARY KEY (kodtip, kodazon, ekezd)
);
