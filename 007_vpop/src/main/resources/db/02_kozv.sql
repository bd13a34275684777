-- PostgreSQL stand-in for the Oracle database: the KOZV_* packages the DAOs of the message
-- intermediary call, one schema per package, same names and positional parameters. A cursor OUT
-- parameter is a refcursor; a BLOB the caller writes into after the call is a large object (oid).
-- A null reference date means now.

-- KOZV_ADAPTER_PKG

CREATE FUNCTION kozv_adapter_pkg.select_adapters(OUT p_cur_out refcursor) AS $$
BEGIN
  OPEN p_cur_out FOR SELECT id, euc_csatorna_technev, technev, nev, java_osztaly, engedelyezve, transzfer_irany
    FROM kozv_csatorna_adapter ORDER BY id;
END $$ LANGUAGE plpgsql;

CREATE FUNCTION kozv_adapter_pkg.select_adapter(p_adapter_id integer, OUT p_cur_out refcursor) AS $$
BEGIN
  OPEN p_cur_out FOR SELECT id, euc_csatorna_technev, technev, nev, java_osztaly, engedelyezve, transzfer_irany
    FROM kozv_csatorna_adapter WHERE id = p_adapter_id;
END $$ LANGUAGE plpgsql;

CREATE FUNCTION kozv_adapter_pkg.select_adapter_params(p_adapter_id integer, OUT p_cur_out refcursor) AS $$
BEGIN
  OPEN p_cur_out FOR SELECT kozv_csatorna_adapter_id, technev, nev, ertek, leiras
    FROM kozv_csatorna_adapter_param WHERE kozv_csatorna_adapter_id = p_adapter_id ORDER BY technev;
END $$ LANGUAGE plpgsql;

CREATE FUNCTION kozv_adapter_pkg.insert_update_adapter(p_muvelet varchar, p_adapter_id integer,
    p_euc_csatorna_technev varchar, p_technev varchar, p_nev varchar, p_java_osztaly varchar,
    p_engedelyezve varchar, p_transzfer_irany varchar) RETURNS void AS $$
BEGIN
  IF p_muvelet = 'INSERT' THEN
    INSERT INTO kozv_csatorna_adapter (id, euc_csatorna_technev, technev, nev, java_osztaly, engedelyezve, transzfer_irany)
      VALUES (p_adapter_id, p_euc_csatorna_technev, p_technev, p_nev, p_java_osztaly, p_engedelyezve, p_transzfer_irany);
  ELSIF p_muvelet = 'UPDATE' THEN
    UPDATE kozv_csatorna_adapter SET euc_csatorna_technev = p_euc_csatorna_technev, technev = p_technev, nev = p_nev,
        java_osztaly = p_java_osztaly, engedelyezve = p_engedelyezve, transzfer_irany = p_transzfer_irany
      WHERE id = p_adapter_id;
    IF NOT FOUND THEN
      RAISE EXCEPTION 'KOZV_CSATORNA_ADAPTER not found: %', p_adapter_id USING ERRCODE = 'no_data_found';
    END IF;
  ELSE
    RAISE EXCEPTION 'Unknown operation: %', p_muvelet;
  END IF;
END $$ LANGUAGE plpgsql;

CREATE FUNCTION kozv_adapter_pkg.insert_adapter_param(p_adapter_id integer, p_technev varchar, p_nev varchar,
    p_ertek varchar, p_leiras varchar) RETURNS void AS $$
  INSERT INTO kozv_csatorna_adapter_param (kozv_csatorna_adapter_id, technev, nev, ertek, leiras)
    VALUES (p_adapter_id, p_technev, p_nev, p_ertek, p_leiras);
$$ LANGUAGE sql;

CREATE FUNCTION kozv_adapter_pkg.delete_adapter_params(p_adapter_id integer) RETURNS void AS $$
  DELETE FROM kozv_csatorna_adapter_param WHERE kozv_csatorna_adapter_id = p_adapter_id;
$$ LANGUAGE sql;

-- Takes the transfer lock of (type, adapter) until the end of the transaction, without waiting.
-- Answers like DBMS_LOCK.REQUEST: 0 taken, 1 held by another session, 3 bad parameter,
-- 4 already held by this session.
CREATE FUNCTION kozv_adapter_pkg.lock_transfer(p_transfer_type varchar, p_adapter_id integer) RETURNS integer AS $$
BEGIN
  IF p_transfer_type IS NULL OR p_adapter_id IS NULL THEN
    RETURN 3;
  END IF;
  IF EXISTS (SELECT 1 FROM pg_locks WHERE locktype = 'advisory' AND pid = pg_backend_pid() AND granted
      AND classid = hashtext(p_transfer_type)::oid AND objid = p_adapter_id::oid AND objsubid = 2) THEN
    RETURN 4;
  END IF;
  IF pg_try_advisory_xact_lock(hashtext(p_transfer_type), p_adapter_id) THEN
    RETURN 0;
  END IF;
  RETURN 1;
END $$ LANGUAGE plpgsql;

-- KOZV_EUC_SELECT_PKG

-- -1 when no channel has the technev at the date, -2 when several have.
CREATE FUNCTION kozv_euc_select_pkg.get_csatorna_azon_by_technev(p_csatorna_technev varchar,
    p_reference_date timestamp) RETURNS integer AS $$
  SELECT CASE count(DISTINCT azon) WHEN 0 THEN -1 WHEN 1 THEN min(azon) ELSE -2 END
    FROM euc.euc_csatorna
   WHERE technev = p_csatorna_technev AND coalesce(p_reference_date, clock_timestamp()::timestamp) BETWEEN ekezd AND evege;
$$ LANGUAGE sql;

-- Finds the schema by id (p_azon > 0), else by technev or nev; p_azon comes back -1 when none
-- is valid at the date, -2 when several are.
CREATE FUNCTION kozv_euc_select_pkg.get_sema(INOUT p_azon integer, INOUT p_technev varchar, INOUT p_nev varchar,
    p_reference_date timestamp, OUT p_verzio integer, OUT p_filenev varchar, OUT p_tkelt date,
    OUT p_ekezd date, OUT p_evege date, OUT p_xsd text) AS $$
DECLARE
  v_talalat integer;
BEGIN
  SELECT count(*) INTO v_talalat FROM euc.euc_sema s
   WHERE (CASE WHEN p_azon > 0 THEN s.azon = p_azon ELSE s.technev = p_technev OR s.nev = p_nev END)
     AND coalesce(p_reference_date, clock_timestamp()::timestamp) BETWEEN s.ekezd AND s.evege;
  IF v_talalat <> 1 THEN
    p_azon := CASE v_talalat WHEN 0 THEN -1 ELSE -2 END;
    RETURN;
  END IF;
  SELECT s.azon, s.technev, s.nev, s.verzio, s.filenev, s.tkelt, s.ekezd, s.evege, s.xsd
    INTO p_azon, p_technev, p_nev, p_verzio, p_filenev, p_tkelt, p_ekezd, p_evege, p_xsd
    FROM euc.euc_sema s
   WHERE (CASE WHEN p_azon > 0 THEN s.azon = p_azon ELSE s.technev = p_technev OR s.nev = p_nev END)
     AND coalesce(p_reference_date, clock_timestamp()::timestamp) BETWEEN s.ekezd AND s.evege;
END $$ LANGUAGE plpgsql;

CREATE FUNCTION kozv_euc_select_pkg.get_csatorna(p_csatorna_azon integer, p_reference_date timestamp,
    OUT p_cur_out refcursor) AS $$
BEGIN
  OPEN p_cur_out FOR SELECT azon, verzio, nev, technev, tkelt, ekezd, evege, uzemel, kjog, jogell, semaell,
      fkuldhet, kozvetlen, megjszint, szerviz_csatorna_azon
    FROM euc.euc_csatorna
   WHERE azon = p_csatorna_azon AND coalesce(p_reference_date, clock_timestamp()::timestamp) BETWEEN ekezd AND evege;
END $$ LANGUAGE plpgsql;

-- The include schemas of a message schema, both valid at the date.
CREATE FUNCTION kozv_euc_select_pkg.select_msema(p_esema_id integer, p_reference_date timestamp,
    OUT p_cur_out refcursor) AS $$
BEGIN
  OPEN p_cur_out FOR SELECT s.azon, s.verzio, s.nev, s.technev, s.filenev, s.tkelt, s.ekezd, s.evege, s.xsd
    FROM euc.euc_masod_sema m JOIN euc.euc_sema s ON s.azon = m.msema_azon
   WHERE m.esema_azon = p_esema_id
     AND coalesce(p_reference_date, clock_timestamp()::timestamp) BETWEEN m.ekezd AND m.evege
     AND coalesce(p_reference_date, clock_timestamp()::timestamp) BETWEEN s.ekezd AND s.evege
   ORDER BY s.azon;
END $$ LANGUAGE plpgsql;

-- Certificates of a user whose record and whose own validity both cover the date.
CREATE FUNCTION kozv_euc_select_pkg.select_ervenyes_tanusitvany(p_felh_azon integer, p_reference_date timestamp,
    OUT p_cur_out refcursor) AS $$
BEGIN
  OPEN p_cur_out FOR SELECT azon, felh_azon, tanusitvany, tipus, ujjlenyomat, tan_ekezd, tan_evege, tkelt, ekezd,
      evege, uskod, luskod
    FROM euc.euc_tanusitvany
   WHERE felh_azon = p_felh_azon
     AND coalesce(p_reference_date, clock_timestamp()::timestamp) BETWEEN ekezd AND evege
     AND coalesce(p_reference_date, clock_timestamp()::timestamp)::date BETWEEN tan_ekezd AND tan_evege
   ORDER BY azon;
END $$ LANGUAGE plpgsql;

CREATE FUNCTION kozv_euc_select_pkg.proc_get_ugyfel_nev(p_vpid varchar, p_reference_date timestamp,
    OUT p_nev varchar) AS $$
  SELECT min(nev) FROM euc.euc_ugyfel
   WHERE vpid = p_vpid AND coalesce(p_reference_date, clock_timestamp()::timestamp) BETWEEN ekezd AND evege;
$$ LANGUAGE sql;

-- -1 when no reporter has the tax number at the date, -2 when several have.
CREATE FUNCTION kozv_euc_select_pkg.proc_get_bejelento_azon(p_adoszam varchar, p_reference_date timestamp,
    OUT p_bejelento_azon integer) AS $$
  SELECT CASE count(DISTINCT azon) WHEN 0 THEN -1 WHEN 1 THEN min(azon) ELSE -2 END
    FROM euc.euc_bejelento
   WHERE adoszam = p_adoszam AND coalesce(p_reference_date, clock_timestamp()::timestamp) BETWEEN ekezd AND evege;
$$ LANGUAGE sql;

-- KOZV_KONVERT_PKG

-- The conversion rows (one per template) of a schema on a channel at the date; with a document
-- type, only rows for that type whose version range holds the version.
CREATE FUNCTION kozv_konvert_pkg.select_konvert(p_sema_azon numeric, p_csatorna_azon numeric,
    p_reference_date timestamp, p_dok_tipus_azonosito varchar, p_dok_tipus_verzio varchar,
    OUT rc refcursor) AS $$
BEGIN
  OPEN rc FOR SELECT euc_sema_azon, euc_csatorna_azon, verzio, pozicio, technev, nev, konverzio_target,
      konverzio_param, tkelt, ekezd, evege, dok_tipus_azonosito, dok_tipus_min_verzio, dok_tipus_max_verzio, sablon
    FROM kozv_konvert
   WHERE euc_sema_azon = p_sema_azon AND euc_csatorna_azon = p_csatorna_azon
     AND coalesce(p_reference_date, clock_timestamp()::timestamp) BETWEEN ekezd AND evege
     AND (p_dok_tipus_azonosito IS NULL OR (dok_tipus_azonosito = p_dok_tipus_azonosito
          AND (p_dok_tipus_verzio IS NULL OR p_dok_tipus_verzio BETWEEN coalesce(dok_tipus_min_verzio, p_dok_tipus_verzio)
                                                                    AND coalesce(dok_tipus_max_verzio, p_dok_tipus_verzio))))
   ORDER BY pozicio;
END $$ LANGUAGE plpgsql;

-- KOZV_WORKFLOW_PKG: definitions

CREATE FUNCTION kozv_workflow_pkg.insert_workflow(p_workflow_id integer, p_technev varchar, p_nev varchar,
    p_def_xml text) RETURNS void AS $$
  INSERT INTO kozv_workflow (id, technev, nev, workflow_def_xml) VALUES (p_workflow_id, p_technev, p_nev, p_def_xml);
$$ LANGUAGE sql;

CREATE FUNCTION kozv_workflow_pkg.insert_workflow_akcio(p_akcio_id integer, p_workflow_id integer, p_technev varchar,
    p_nev varchar, p_akcio_tipus varchar, p_akcio_target varchar) RETURNS void AS $$
  INSERT INTO kozv_workflow_akcio (id, kozv_workflow_id, technev, nev, akcio_tipus, akcio_target)
    VALUES (p_akcio_id, p_workflow_id, p_technev, p_nev, p_akcio_tipus, p_akcio_target);
$$ LANGUAGE sql;

CREATE FUNCTION kozv_workflow_pkg.insert_workflow_allapot(p_allapot_id integer, p_workflow_id integer,
    p_technev varchar, p_nev varchar, p_kov_akcio_id integer, p_kezdo_allapot varchar, p_felfuggeszt varchar,
    p_varakozo varchar, p_resz_folyamat_vege varchar) RETURNS void AS $$
  INSERT INTO kozv_workflow_allapot (id, kozv_workflow_id, technev, nev, kozv_workflow_kov_akcio_id, kezdo_allapot,
      felfuggeszt, varakozo, resz_folyamat_vege)
    VALUES (p_allapot_id, p_workflow_id, p_technev, p_nev, p_kov_akcio_id, p_kezdo_allapot, p_felfuggeszt,
      p_varakozo, p_resz_folyamat_vege);
$$ LANGUAGE sql;

CREATE FUNCTION kozv_workflow_pkg.insert_workflow_akcio_kimenet(p_akcio_id integer, p_technev varchar,
    p_allapot_id integer) RETURNS void AS $$
  INSERT INTO kozv_workflow_akcio_kimenet (kozv_workflow_akcio_id, technev, kozv_workflow_allapot_id)
    VALUES (p_akcio_id, p_technev, p_allapot_id);
$$ LANGUAGE sql;

CREATE FUNCTION kozv_workflow_pkg.insert_workflow_akcio_param(p_akcio_id integer, p_technev varchar, p_nev varchar,
    p_ertek varchar, p_leiras varchar) RETURNS void AS $$
  INSERT INTO kozv_workflow_akcio_param (kozv_workflow_akcio_id, technev, nev, ertek, leiras)
    VALUES (p_akcio_id, p_technev, p_nev, p_ertek, p_leiras);
$$ LANGUAGE sql;

CREATE FUNCTION kozv_workflow_pkg.select_workflow(p_workflow_id integer, OUT p_cur_out refcursor) AS $$
BEGIN
  OPEN p_cur_out FOR SELECT id, technev, nev, workflow_def_xml FROM kozv_workflow WHERE id = p_workflow_id;
END $$ LANGUAGE plpgsql;

CREATE FUNCTION kozv_workflow_pkg.select_workflow_akciok(p_workflow_id integer, OUT p_cur_out refcursor) AS $$
BEGIN
  OPEN p_cur_out FOR SELECT id, technev, nev, akcio_tipus, akcio_target
    FROM kozv_workflow_akcio WHERE kozv_workflow_id = p_workflow_id ORDER BY id;
END $$ LANGUAGE plpgsql;

-- The states of the workflow; with p_select_error_allapot = 1 also the engine's error states
-- (negative ids) that every workflow shares.
CREATE FUNCTION kozv_workflow_pkg.select_workflow_allapotok(p_workflow_id integer, OUT p_cur_out refcursor,
    p_select_error_allapot integer) AS $$
BEGIN
  OPEN p_cur_out FOR SELECT id, technev, nev, kozv_workflow_kov_akcio_id, kezdo_allapot, felfuggeszt, varakozo,
      graf_opciok, riasztando, resz_folyamat_vege
    FROM kozv_workflow_allapot
   WHERE kozv_workflow_id = p_workflow_id OR (p_select_error_allapot = 1 AND kozv_workflow_id IS NULL)
   ORDER BY id;
END $$ LANGUAGE plpgsql;

CREATE FUNCTION kozv_workflow_pkg.select_workflow_allapot(p_workflow_allapot_id integer, OUT p_cur_out refcursor) AS $$
BEGIN
  OPEN p_cur_out FOR SELECT id, technev, nev, kozv_workflow_kov_akcio_id, kezdo_allapot, felfuggeszt, varakozo,
      graf_opciok, riasztando, resz_folyamat_vege
    FROM kozv_workflow_allapot WHERE id = p_workflow_allapot_id;
END $$ LANGUAGE plpgsql;

CREATE FUNCTION kozv_workflow_pkg.select_workflow_akc_kimenetek(p_workflow_id integer, OUT p_cur_out refcursor) AS $$
BEGIN
  OPEN p_cur_out FOR SELECT k.kozv_workflow_akcio_id, k.technev, k.kozv_workflow_allapot_id
    FROM kozv_workflow_akcio_kimenet k JOIN kozv_workflow_akcio a ON a.id = k.kozv_workflow_akcio_id
   WHERE a.kozv_workflow_id = p_workflow_id ORDER BY k.kozv_workflow_akcio_id, k.technev;
END $$ LANGUAGE plpgsql;

CREATE FUNCTION kozv_workflow_pkg.select_workflow_akc_paramok(p_workflow_id integer, OUT p_cur_out refcursor) AS $$
BEGIN
  OPEN p_cur_out FOR SELECT p.kozv_workflow_akcio_id, p.technev, p.nev, p.ertek, p.leiras
    FROM kozv_workflow_akcio_param p JOIN kozv_workflow_akcio a ON a.id = p.kozv_workflow_akcio_id
   WHERE a.kozv_workflow_id = p_workflow_id ORDER BY p.kozv_workflow_akcio_id, p.technev;
END $$ LANGUAGE plpgsql;

-- The action parameter overrides of the message type (channel, schema, direction) at the date.
CREATE FUNCTION kozv_workflow_pkg.select_wf_uztip_akc_paramok(p_workflow_id numeric, p_euc_csatorna_azon numeric,
    p_euc_sema_azon numeric, p_transzfer_irany varchar, p_ref_date timestamp, OUT p_cur_out refcursor) AS $$
BEGIN
  OPEN p_cur_out FOR SELECT p.kozv_workflow_akcio_id, p.technev, p.nev, p.ertek, p.leiras
    FROM kozv_wf_uztip_akc_param p JOIN kozv_wf_uzenettip t ON t.id = p.kozv_wf_uzenettip_id
   WHERE t.kozv_workflow_id = p_workflow_id AND t.euc_csatorna_azon = p_euc_csatorna_azon
     AND t.euc_sema_azon = p_euc_sema_azon AND t.transzfer_irany = p_transzfer_irany
     AND coalesce(p_ref_date, clock_timestamp()::timestamp) BETWEEN t.ekezd AND t.evege
   ORDER BY p.kozv_workflow_akcio_id, p.technev;
END $$ LANGUAGE plpgsql;

CREATE FUNCTION kozv_workflow_pkg.select_workflow_engines(OUT p_cur_out refcursor) AS $$
BEGIN
  OPEN p_cur_out FOR SELECT id, technev, nev, db_queue, num_workers, engedelyezve, transzfer_irany, single_cluster_thread
    FROM kozv_workflow_engine ORDER BY id;
END $$ LANGUAGE plpgsql;

-- KOZV_WORKFLOW_PKG: the queue

-- Puts an event of the message on the queue of the enabled engine that serves its direction.
CREATE FUNCTION kozv_workflow_pkg.sorba_allit(p_uzenet_id bigint, p_workflow_event_type integer) RETURNS void AS $$
DECLARE
  v_queue varchar;
  v_id bigint;
BEGIN
  SELECT e.db_queue INTO v_queue
    FROM kozv_workflow_engine e JOIN kozv_uzenet u ON e.transzfer_irany IS NULL OR e.transzfer_irany = u.transzfer_irany
   WHERE u.id = p_uzenet_id AND e.engedelyezve = 'T'
   ORDER BY e.transzfer_irany NULLS LAST, e.id LIMIT 1;
  IF v_queue IS NULL THEN
    RAISE EXCEPTION 'No enabled workflow engine for KOZV_UZENET %', p_uzenet_id;
  END IF;
  INSERT INTO kozv_workflow_queue (queue_name, kozv_uzenet_id, workflow_event_type)
    VALUES (v_queue, p_uzenet_id, p_workflow_event_type) RETURNING id INTO v_id;
  EXECUTE format('CREATE SEQUENCE kozv_workflow_pkg.%I', 'proba_' || v_id);
END $$ LANGUAGE plpgsql;

-- start_workflow 'T' queues a start of the message's workflow, anything else a continuation.
CREATE FUNCTION kozv_workflow_pkg.start_workflow(p_uzenet_id numeric, start_workflow varchar) RETURNS void AS $$
  SELECT kozv_workflow_pkg.sorba_allit(p_uzenet_id::bigint, CASE WHEN start_workflow = 'T' THEN 1 ELSE 2 END);
$$ LANGUAGE sql;

-- Takes the oldest event of the queue that no other transaction holds, waiting up to
-- p_max_wait_sec seconds for one; (null, null) when none came. The event leaves the queue when
-- the caller's transaction commits. An event taken for the sixth time (its earlier runs rolled
-- back) is not handed out again: the message gets the RendszerHiba state instead.
CREATE FUNCTION kozv_workflow_pkg.dequeue_next_running_workflow(p_queue_name varchar, p_max_wait_sec integer,
    OUT p_uzenet_id numeric, OUT p_workflow_event_type integer) AS $$
DECLARE
  c_max_proba CONSTANT integer := 5;
  v_hatarido timestamptz := clock_timestamp() + make_interval(secs => greatest(coalesce(p_max_wait_sec, 0), 0));
  v_sor kozv_workflow_queue%ROWTYPE;
  v_szamlalo regclass;
  v_proba bigint;
BEGIN
  LOOP
    SELECT * INTO v_sor FROM kozv_workflow_queue WHERE queue_name = p_queue_name
      ORDER BY id LIMIT 1 FOR UPDATE SKIP LOCKED;
    IF FOUND THEN
      DELETE FROM kozv_workflow_queue WHERE id = v_sor.id;
      v_szamlalo := to_regclass('kozv_workflow_pkg.' || quote_ident('proba_' || v_sor.id));
      v_proba := CASE WHEN v_szamlalo IS NULL THEN 1 ELSE nextval(v_szamlalo) END;
      IF v_szamlalo IS NOT NULL THEN
        EXECUTE format('DROP SEQUENCE %s', v_szamlalo);
      END IF;
      IF v_proba <= c_max_proba THEN
        p_uzenet_id := v_sor.kozv_uzenet_id;
        p_workflow_event_type := v_sor.workflow_event_type;
        RETURN;
      END IF;
      INSERT INTO kozv_uzenet_allapot (kozv_uzenet_id, kozv_workflow_allapot_id, hiba_kod, hiba_szoveg)
        VALUES (v_sor.kozv_uzenet_id, -7, 'workflow.sikertelen_feldolgozas',
                'A feldolgozas ' || c_max_proba || ' probalkozas utan sem sikerult');
      CONTINUE;
    END IF;
    EXIT WHEN clock_timestamp() >= v_hatarido;
    PERFORM pg_sleep(least(0.2, greatest(extract(epoch FROM v_hatarido - clock_timestamp()), 0)));
  END LOOP;
END $$ LANGUAGE plpgsql;

-- Resolves the channel (by p_message_from_ when no id), the schema (by p_message_type) and the
-- workflow (by message type) of a stored message, checks that the workflow has one start state,
-- stores the ids and queues the start. What cannot be resolved is recorded as the matching error
-- state (-1 ... -9) instead, and nothing is queued.
CREATE FUNCTION kozv_workflow_pkg.initialize_workflow(p_euc_csatorna_azon numeric, p_message_from_ varchar,
    p_euc_sema_azon numeric, p_message_type varchar, p_workflow_id numeric, p_uzenet_id numeric,
    p_reference_date timestamp) RETURNS void AS $$
DECLARE
  v_csatorna integer := p_euc_csatorna_azon;
  v_sema integer := p_euc_sema_azon;
  v_workflow integer := p_workflow_id;
  v_hiba integer;
  v_kezdo integer;
BEGIN
  IF coalesce(v_csatorna, 0) <= 0 THEN
    v_csatorna := kozv_euc_select_pkg.get_csatorna_azon_by_technev(p_message_from_, p_reference_date);
    v_hiba := CASE v_csatorna WHEN -1 THEN -8 WHEN -2 THEN -9 END;
  END IF;
  IF v_hiba IS NULL AND coalesce(v_sema, 0) <= 0 THEN
    SELECT s.p_azon INTO v_sema FROM kozv_euc_select_pkg.get_sema(0, NULL, p_message_type, p_reference_date) s;
    v_hiba := CASE v_sema WHEN -1 THEN -5 WHEN -2 THEN -6 END;
  END IF;
  IF v_hiba IS NULL AND coalesce(v_workflow, 0) <= 0 THEN
    v_workflow := kozv_db_bus_transfer.find_workflow_id(v_csatorna, v_sema,
        (SELECT transzfer_irany FROM kozv_uzenet WHERE id = p_uzenet_id), p_reference_date);
    v_hiba := CASE v_workflow WHEN -1 THEN -3 WHEN -2 THEN -4 END;
  END IF;
  IF v_hiba IS NULL THEN
    SELECT count(*) INTO v_kezdo FROM kozv_workflow_allapot WHERE kozv_workflow_id = v_workflow AND kezdo_allapot = 'T';
    v_hiba := CASE v_kezdo WHEN 0 THEN -1 WHEN 1 THEN NULL ELSE -2 END;
  END IF;
  UPDATE kozv_uzenet SET euc_csatorna_azon = CASE WHEN v_csatorna > 0 THEN v_csatorna ELSE euc_csatorna_azon END,
      euc_sema_azon = CASE WHEN v_sema > 0 THEN v_sema ELSE euc_sema_azon END,
      kozv_workflow_id = CASE WHEN v_workflow > 0 THEN v_workflow ELSE kozv_workflow_id END
   WHERE id = p_uzenet_id;
  IF v_hiba IS NULL THEN
    PERFORM kozv_workflow_pkg.sorba_allit(p_uzenet_id::bigint, 1);
  ELSE
    INSERT INTO kozv_uzenet_allapot (kozv_uzenet_id, kozv_workflow_allapot_id, hiba_kod)
      VALUES (p_uzenet_id, v_hiba, 'workflow.inicializalas');
  END IF;
END $$ LANGUAGE plpgsql;

-- KOZV_DB_BUS_TRANSFER

-- The workflow of a message type at the date; -1 when none, -2 when several.
CREATE FUNCTION kozv_db_bus_transfer.find_workflow_id(p_euc_csatorna_azon numeric, p_euc_sema_azon numeric,
    p_transzfer_irany varchar, p_reference_date timestamp) RETURNS numeric AS $$
  SELECT CASE count(DISTINCT kozv_workflow_id) WHEN 0 THEN -1 WHEN 1 THEN min(kozv_workflow_id) ELSE -2 END
    FROM kozv_wf_uzenettip
   WHERE euc_csatorna_azon = p_euc_csatorna_azon AND euc_sema_azon = p_euc_sema_azon
     AND transzfer_irany = p_transzfer_irany
     AND coalesce(p_reference_date, clock_timestamp()::timestamp) BETWEEN ekezd AND evege;
$$ LANGUAGE sql;

-- KOZV_WORKFLOW_ENGINE_PKG

-- Runs the action's procedure p_target (a function name), which takes
-- (p_akcio_id integer, p_uzenet_id numeric, p_akt_allapot_id numeric, p_params wf_akcioparams_lista)
-- and returns the same four OUT values. Whatever it raises comes back as RendszerHiba.
CREATE FUNCTION kozv_workflow_engine_pkg.run_sp_akcio(p_akcio_id integer, p_target varchar, p_uzenet_id numeric,
    p_akt_allapot_id numeric, p_params wf_akcioparams_lista, OUT p_kimenet_technev varchar, OUT p_hiba_kod varchar,
    OUT p_hiba_szoveg varchar, OUT p_hiba_exception varchar) AS $$
DECLARE
  v_target regproc;
BEGIN
  v_target := to_regproc(p_target);
  IF v_target IS NULL THEN
    RAISE EXCEPTION 'Unknown SP action target: %', p_target;
  END IF;
  EXECUTE format('SELECT * FROM %s($1, $2, $3, $4)', v_target)
    INTO p_kimenet_technev, p_hiba_kod, p_hiba_szoveg, p_hiba_exception
    USING p_akcio_id, p_uzenet_id, p_akt_allapot_id, p_params;
EXCEPTION WHEN OTHERS THEN
  p_kimenet_technev := 'RendszerHiba';
  p_hiba_kod := SQLSTATE;
  p_hiba_szoveg := SQLERRM;
  GET STACKED DIAGNOSTICS p_hiba_exception = PG_EXCEPTION_CONTEXT;
END $$ LANGUAGE plpgsql;

-- Addressing check: a represented client (OnBehalfOf) must be known at the message's sending
-- time, and the message must have an addressee.
CREATE FUNCTION kozv_workflow_engine_pkg.cimzes_ell(p_uzenet_id numeric, p_on_behalf_of varchar,
    OUT p_kimenet_technev varchar, OUT p_hiba_kod varchar, OUT p_hiba_szoveg varchar, OUT p_hiba_exception varchar) AS $$
DECLARE
  v_uzenet kozv_uzenet%ROWTYPE;
BEGIN
  SELECT * INTO v_uzenet FROM kozv_uzenet WHERE id = p_uzenet_id;
  -- an empty OnBehalfOf (VPEnvelopeAkcioRunner writes one for a message with no represented
  -- client) is no client, as Oracle takes '' for NULL
  IF nullif(p_on_behalf_of, '') IS NOT NULL AND NOT EXISTS (SELECT 1 FROM euc.euc_ugyfel WHERE vpid = p_on_behalf_of
      AND coalesce(v_uzenet.bekuldes, clock_timestamp()::timestamp) BETWEEN ekezd AND evege) THEN
    p_kimenet_technev := 'Hiba';
    p_hiba_kod := 'cimzes.ismeretlen_kepviselt_ugyfel';
    p_hiba_szoveg := 'Ismeretlen kepviselt ugyfel: ' || p_on_behalf_of;
  ELSIF v_uzenet.cimzett IS NULL THEN
    p_kimenet_technev := 'Hiba';
    p_hiba_kod := 'cimzes.hianyzo_cimzett';
    p_hiba_szoveg := 'Az uzenetnek nincs cimzettje';
  ELSE
    p_kimenet_technev := 'Siker';
  END IF;
END $$ LANGUAGE plpgsql;

-- Addressing by the To field: an empty addressee takes the To value.
CREATE FUNCTION kozv_workflow_engine_pkg.cimzett_megallap_to_alapjan(p_uzenet_id numeric, p_to varchar,
    OUT p_kimenet_technev varchar, OUT p_hiba_kod varchar, OUT p_hiba_szoveg varchar, OUT p_hiba_exception varchar) AS $$
BEGIN
  IF p_to IS NULL THEN
    p_kimenet_technev := 'Hiba';
    p_hiba_kod := 'cimzes.hianyzo_to';
    p_hiba_szoveg := 'Az uzenet fejleceben nincs To';
    RETURN;
  END IF;
  UPDATE kozv_uzenet SET cimzett = coalesce(cimzett, p_to) WHERE id = p_uzenet_id;
  p_kimenet_technev := 'Siker';
END $$ LANGUAGE plpgsql;

-- KOZV_UZENET_PKG

-- A message by id (or by guid when the id is null), with its hkp details and its newest XML.
CREATE FUNCTION kozv_uzenet_pkg.select_uzenet2(p_uzenet_id numeric, p_guid varchar, OUT rc refcursor) AS $$
BEGIN
  OPEN rc FOR SELECT u.*, x.content_type, x.pozicio, lo_get(x.uzenet_xml) AS uzenet_xml,
      octet_length(lo_get(x.uzenet_xml)) AS uzenet_xml_length, h.*
    FROM kozv_uzenet u
    LEFT JOIN LATERAL (SELECT * FROM kozv_uzenet_xml WHERE kozv_uzenet_id = u.id ORDER BY pozicio DESC LIMIT 1) x ON true
    LEFT JOIN kozv_uzenet_hkp_info h ON h.kozv_uzenet_id = u.id
   WHERE CASE WHEN p_uzenet_id IS NOT NULL THEN u.id = p_uzenet_id ELSE u.guid = p_guid END
   ORDER BY u.id;
END $$ LANGUAGE plpgsql;

CREATE FUNCTION kozv_uzenet_pkg.get_uzenet_szam_by_guid(p_guid varchar, OUT p_count integer) AS $$
  SELECT count(*)::integer FROM kozv_uzenet WHERE guid = p_guid;
$$ LANGUAGE sql;

-- Inserts the message when p_uzenet_id < 0 (its new id comes back), else updates it.
CREATE FUNCTION kozv_uzenet_pkg.update_uzenet2(p_uzenet_id numeric, p_euc_csatorna_azon numeric, p_euc_felh_azon numeric,
    p_euc_sema_azon numeric, p_cimzett varchar, p_valasz_cimzett varchar, p_ugyfel_kuldte varchar, p_guid varchar,
    p_ref_guid varchar, p_bekuldes timestamp, p_atvetel timestamp, p_atadhato timestamp, p_atadas timestamp,
    p_kozv_workflow_id numeric, p_transzfer_irany varchar, p_uzenet_osztaly_tipus varchar, p_kepviselt_ugyfel varchar,
    p_kuldo varchar, p_order_tag varchar, p_ordinal numeric, p_last_message varchar,
    OUT p_uj_uzenet_id numeric) AS $$
BEGIN
  IF p_uzenet_id < 0 THEN
    INSERT INTO kozv_uzenet (euc_csatorna_azon, euc_felh_azon, euc_sema_azon, cimzett, valasz_cimzett, ugyfel_kuldte,
        guid, ref_guid, bekuldes, atvetel, atadhato, atadas, kozv_workflow_id, transzfer_irany, uzenet_osztaly_tipus,
        kepviselt_ugyfel, kuldo, order_tag, ordinal, last_message)
      VALUES (p_euc_csatorna_azon, p_euc_felh_azon, p_euc_sema_azon, p_cimzett, p_valasz_cimzett, p_ugyfel_kuldte,
        p_guid, p_ref_guid, p_bekuldes, p_atvetel, p_atadhato, p_atadas, p_kozv_workflow_id, p_transzfer_irany,
        coalesce(p_uzenet_osztaly_tipus, 'normal'), p_kepviselt_ugyfel, p_kuldo, p_order_tag, p_ordinal, p_last_message)
      RETURNING id INTO p_uj_uzenet_id;
  ELSE
    UPDATE kozv_uzenet SET euc_csatorna_azon = p_euc_csatorna_azon, euc_felh_azon = p_euc_felh_azon,
        euc_sema_azon = p_euc_sema_azon, cimzett = p_cimzett, valasz_cimzett = p_valasz_cimzett,
        ugyfel_kuldte = p_ugyfel_kuldte, guid = p_guid, ref_guid = p_ref_guid, bekuldes = p_bekuldes,
        atvetel = p_atvetel, atadhato = p_atadhato, atadas = p_atadas, kozv_workflow_id = p_kozv_workflow_id,
        transzfer_irany = p_transzfer_irany, uzenet_osztaly_tipus = coalesce(p_uzenet_osztaly_tipus, 'normal'),
        kepviselt_ugyfel = p_kepviselt_ugyfel, kuldo = p_kuldo, order_tag = p_order_tag, ordinal = p_ordinal,
        last_message = p_last_message
      WHERE id = p_uzenet_id;
  END IF;
END $$ LANGUAGE plpgsql;

-- p_update 1 replaces the hkp details of the message, 0 inserts them.
CREATE FUNCTION kozv_uzenet_pkg.update_hkp_uzenet(p_update numeric, p_uzenet_id numeric, p_erkeztetesi_szam varchar,
    p_hivatkozasi_szam varchar, p_kapcsolati_kod varchar, p_erkeztetes timestamp, p_euc_bejelento_azon numeric,
    p_euc_bejelento_neve varchar, p_euc_bejelento_email varchar, p_adoazon varchar, p_vpid varchar,
    p_dok_tipus_azonosito varchar, p_dok_tipus_leiras varchar, p_dok_tipus_verzio varchar, p_fajl_nev varchar,
    p_valasz_titkositando varchar, p_rendszer_uzenet varchar, p_web_elofeldolg_statusz varchar,
    p_web_elofeldolg_hiba varchar, p_viszont_azonositas_statusz varchar, p_dig_sign_statusz varchar,
    p_dig_sign_mezok varchar, p_dig_sign_info text, p_dig_sign_ell_uskod varchar, p_dig_sign_ell_tkelt date,
    p_web_statusz varchar, p_idopecset bytea, p_sessionid varchar, p_jovahagyasi_statusz varchar,
    p_jovahagyasi_hatarido date, p_jovahagyas_tkelt date, p_ebev_bejelento varchar, p_barkod varchar,
    p_iktatoszam varchar, p_hkp varchar) RETURNS void AS $$
BEGIN
  IF p_update = 1 THEN
    DELETE FROM kozv_uzenet_hkp_info WHERE kozv_uzenet_id = p_uzenet_id;
  END IF;
  INSERT INTO kozv_uzenet_hkp_info (kozv_uzenet_id, erkeztetesi_szam, hivatkozasi_szam, kapcsolati_kod, erkeztetes,
      euc_bejelento_azon, euc_bejelento_neve, euc_bejelento_email, adoazon, vpid, dok_tipus_azonosito,
      dok_tipus_leiras, dok_tipus_verzio, fajl_nev, valasz_titkositando, rendszer_uzenet, web_elofeldolg_statusz,
      web_elofeldolg_hiba, viszont_azonositas_statusz, dig_sign_statusz, dig_sign_mezok, dig_sign_info,
      dig_sign_ell_uskod, dig_sign_ell_tkelt, web_statusz, idopecset, sessionid, jovahagyasi_statusz,
      jovahagyasi_hatarido, jovahagyas_tkelt, ebev_bejelento, barkod, iktatoszam, hkp)
    VALUES (p_uzenet_id, p_erkeztetesi_szam, p_hivatkozasi_szam, p_kapcsolati_kod, p_erkeztetes,
      p_euc_bejelento_azon, p_euc_bejelento_neve, p_euc_bejelento_email, p_adoazon, p_vpid, p_dok_tipus_azonosito,
      p_dok_tipus_leiras, p_dok_tipus_verzio, p_fajl_nev, p_valasz_titkositando, p_rendszer_uzenet,
      p_web_elofeldolg_statusz, p_web_elofeldolg_hiba, p_viszont_azonositas_statusz, p_dig_sign_statusz,
      p_dig_sign_mezok, p_dig_sign_info, p_dig_sign_ell_uskod, p_dig_sign_ell_tkelt, p_web_statusz, p_idopecset,
      p_sessionid, p_jovahagyasi_statusz, p_jovahagyasi_hatarido, p_jovahagyas_tkelt, p_ebev_bejelento, p_barkod,
      p_iktatoszam, p_hkp);
END $$ LANGUAGE plpgsql;

-- Stores a new XML version of the message after its newest one; the large object that holds it
-- comes back for the caller to write into.
CREATE FUNCTION kozv_uzenet_pkg.update_uzenet_xml(p_uzenet_id numeric, p_uzenet_xml bytea, p_content_type varchar,
    OUT p_message_blob oid) AS $$
BEGIN
  p_message_blob := lo_from_bytea(0, coalesce(p_uzenet_xml, ''::bytea));
  INSERT INTO kozv_uzenet_xml (kozv_uzenet_id, pozicio, uzenet_xml, content_type)
    SELECT p_uzenet_id, coalesce(max(pozicio), 0) + 1, p_message_blob, p_content_type
      FROM kozv_uzenet_xml WHERE kozv_uzenet_id = p_uzenet_id;
END $$ LANGUAGE plpgsql;

CREATE FUNCTION kozv_uzenet_pkg.proc_get_uzenet_xml(p_kozv_uzenet_id numeric, p_pozicio numeric,
    OUT p_out_cur refcursor) AS $$
BEGIN
  OPEN p_out_cur FOR SELECT kozv_uzenet_id, lo_get(uzenet_xml) AS uzenet_xml, content_type, pozicio
    FROM kozv_uzenet_xml WHERE kozv_uzenet_id = p_kozv_uzenet_id AND pozicio = p_pozicio;
END $$ LANGUAGE plpgsql;

-- The archive (Centera) lookup: the XML version named by the tag 'KOZV_UZENET_XML.<pozicio>' of
-- the message with the clip id.
CREATE FUNCTION kozv_uzenet_pkg.proc_get_blob_from_centera(p_clip_id varchar, p_tag_id varchar, OUT p_blob oid) AS $$
  SELECT x.uzenet_xml FROM kozv_uzenet u JOIN kozv_uzenet_xml x ON x.kozv_uzenet_id = u.id
   WHERE u.clip_id = p_clip_id AND p_tag_id = 'KOZV_UZENET_XML.' || x.pozicio;
$$ LANGUAGE sql;

CREATE FUNCTION kozv_uzenet_pkg.update_bejelento_kulcs(p_lekero_uzenet_id numeric, p_valasz_uzenet_id numeric,
    p_statusz varchar, p_kulcs bytea) RETURNS void AS $$
BEGIN
  UPDATE kozv_bejelento_kulcs SET kulcs_valasz_uzenet_id = p_valasz_uzenet_id, kulcs_lekeres_statusz = p_statusz,
      kulcs = p_kulcs
   WHERE kulcs_lekeres_uzenet_id = p_lekero_uzenet_id;
  IF NOT FOUND THEN
    RAISE EXCEPTION 'KOZV_BEJELENTO_KULCS not found: %', p_lekero_uzenet_id USING ERRCODE = 'no_data_found';
  END IF;
END $$ LANGUAGE plpgsql;

CREATE FUNCTION kozv_uzenet_pkg.select_bejelento_kulcs(p_uzenet_id numeric, p_lekero_uzenet_id numeric,
    OUT rc refcursor) AS $$
BEGIN
  OPEN rc FOR SELECT kozv_uzenet_id, kulcs_lekeres_uzenet_id, kulcs_valasz_uzenet_id, kulcs_lekeres_statusz, kulcs
    FROM kozv_bejelento_kulcs
   WHERE CASE WHEN p_uzenet_id IS NOT NULL THEN kozv_uzenet_id = p_uzenet_id
              ELSE kulcs_lekeres_uzenet_id = p_lekero_uzenet_id END;
END $$ LANGUAGE plpgsql;

-- In the order they were recorded, so the current state comes last.
CREATE FUNCTION kozv_uzenet_pkg.select_uzenet_allapotok(p_uzenet_id numeric, OUT rc refcursor) AS $$
BEGIN
  OPEN rc FOR SELECT kozv_uzenet_id, tkelt, kozv_workflow_akcio_id, kozv_workflow_allapot_id, hiba_kod, hiba_szoveg,
      hiba_exception
    FROM kozv_uzenet_allapot WHERE kozv_uzenet_id = p_uzenet_id ORDER BY id;
END $$ LANGUAGE plpgsql;

CREATE FUNCTION kozv_uzenet_pkg.insert_uzenet_allapot(p_uzenet_id numeric, p_tkelt timestamp,
    p_workflow_akcio_id integer, p_workflow_allapot_id integer, p_hiba_kod varchar, p_hiba_szoveg varchar,
    p_hiba_exception text) RETURNS void AS $$
  INSERT INTO kozv_uzenet_allapot (kozv_uzenet_id, tkelt, kozv_workflow_akcio_id, kozv_workflow_allapot_id, hiba_kod,
      hiba_szoveg, hiba_exception)
    VALUES (p_uzenet_id, coalesce(p_tkelt, clock_timestamp()::timestamp), nullif(p_workflow_akcio_id, 0), p_workflow_allapot_id,
      p_hiba_kod, p_hiba_szoveg, p_hiba_exception);
$$ LANGUAGE sql;

CREATE FUNCTION kozv_uzenet_pkg.insert_uzenet_uzleti_azon(p_uzenet_id numeric, p_euc_uzleti_azonosito_id integer,
    p_ertek varchar) RETURNS void AS $$
  INSERT INTO kozv_uzenet_uzleti_azon (kozv_uzenet_id, euc_uzleti_azonosito_id, ertek)
    VALUES (p_uzenet_id, p_euc_uzleti_azonosito_id, p_ertek);
$$ LANGUAGE sql;

CREATE FUNCTION kozv_uzenet_pkg.select_euc_uzleti_azonok(p_euc_esema_azon numeric, p_ref_date date,
    OUT rc refcursor) AS $$
BEGIN
  OPEN rc FOR SELECT id, sema_azon AS esema_azon, technev, nev, xpath, tkelt, ekezd, evege
    FROM euc.euc_uzleti_azonosito
   WHERE sema_azon = p_euc_esema_azon AND coalesce(p_ref_date, clock_timestamp()::date) BETWEEN ekezd::date AND evege
   ORDER BY id;
END $$ LANGUAGE plpgsql;

CREATE FUNCTION kozv_uzenet_pkg.insert_uzenet_varakozas(p_uzenet_id numeric) RETURNS void AS $$
  INSERT INTO kozv_uzenet_varakozas (varakozo_kozv_uzenet_id) VALUES (p_uzenet_id);
$$ LANGUAGE sql;

-- The waits of the message, newest first.
CREATE FUNCTION kozv_uzenet_pkg.get_uzenet_varakozas(p_varakozo_uzenet_id numeric, OUT rc refcursor) AS $$
BEGIN
  OPEN rc FOR SELECT id, varakozo_kozv_uzenet_id, aktivalo_kozv_uzenet_id, varakozas_tkelt, aktivalas_tkelt
    FROM kozv_uzenet_varakozas WHERE varakozo_kozv_uzenet_id = p_varakozo_uzenet_id ORDER BY id DESC;
END $$ LANGUAGE plpgsql;

-- Closes the open wait of the message with the activating message and queues its continuation.
CREATE FUNCTION kozv_uzenet_pkg.activate_uzenet_varakozas(p_varakozo_uzenet_id numeric,
    p_aktivalo_uzenet_id numeric) RETURNS void AS $$
BEGIN
  UPDATE kozv_uzenet_varakozas SET aktivalo_kozv_uzenet_id = p_aktivalo_uzenet_id, aktivalas_tkelt = clock_timestamp()::timestamp
   WHERE id = (SELECT max(id) FROM kozv_uzenet_varakozas
                WHERE varakozo_kozv_uzenet_id = p_varakozo_uzenet_id AND aktivalas_tkelt IS NULL);
  IF NOT FOUND THEN
    RAISE EXCEPTION 'No open KOZV_UZENET_VARAKOZAS for %', p_varakozo_uzenet_id USING ERRCODE = 'no_data_found';
  END IF;
  PERFORM kozv_workflow_pkg.sorba_allit(p_varakozo_uzenet_id::bigint, 2);
END $$ LANGUAGE plpgsql;

-- Stores an attachment; the large object that holds it comes back for the caller to write into.
CREATE FUNCTION kozv_uzenet_pkg.insert_csatolmany(p_kozv_uzenet_id numeric, p_pozicio numeric, p_mime_type varchar,
    p_formatum varchar, p_nev varchar, p_megjegyzes varchar, p_csatolmany_azon varchar,
    p_virus_ellen_eredmeny varchar, p_virus_ellen_hiba varchar, p_csatolmany bytea,
    OUT p_csatolmany_blob oid) AS $$
BEGIN
  p_csatolmany_blob := lo_from_bytea(0, coalesce(p_csatolmany, ''::bytea));
  INSERT INTO kozv_uzenet_csatolmany (kozv_uzenet_id, pozicio, mime_type, formatum, nev, megjegyzes, csatolmany_azon,
      virus_ellen_eredmeny, virus_ellen_hiba, csatolmany)
    VALUES (p_kozv_uzenet_id, p_pozicio, p_mime_type, p_formatum, p_nev, p_megjegyzes, p_csatolmany_azon,
      p_virus_ellen_eredmeny, p_virus_ellen_hiba, p_csatolmany_blob);
END $$ LANGUAGE plpgsql;

CREATE FUNCTION kozv_uzenet_pkg.select_csatolmany(p_kozv_uzenet_id numeric, OUT p_out_cur refcursor) AS $$
BEGIN
  OPEN p_out_cur FOR SELECT kozv_uzenet_id, pozicio, mime_type, formatum, nev, megjegyzes, csatolmany_azon,
      virus_ellen_eredmeny, virus_ellen_hiba, lo_get(csatolmany) AS csatolmany
    FROM kozv_uzenet_csatolmany WHERE kozv_uzenet_id = p_kozv_uzenet_id ORDER BY pozicio;
END $$ LANGUAGE plpgsql;

CREATE FUNCTION kozv_uzenet_pkg.select_csatolmany_by_nev(p_kozv_uzenet_id numeric, p_nev varchar,
    OUT p_out_cur refcursor) AS $$
BEGIN
  OPEN p_out_cur FOR SELECT kozv_uzenet_id, pozicio, mime_type, formatum, nev, megjegyzes, csatolmany_azon,
      virus_ellen_eredmeny, virus_ellen_hiba, lo_get(csatolmany) AS csatolmany
    FROM kozv_uzenet_csatolmany WHERE kozv_uzenet_id = p_kozv_uzenet_id AND nev = p_nev ORDER BY pozicio;
END $$ LANGUAGE plpgsql;

CREATE FUNCTION kozv_uzenet_pkg.select_csatolmany_nev(p_kozv_uzenet_id numeric, OUT p_out_cur refcursor) AS $$
BEGIN
  OPEN p_out_cur FOR SELECT nev FROM kozv_uzenet_csatolmany WHERE kozv_uzenet_id = p_kozv_uzenet_id ORDER BY pozicio;
END $$ LANGUAGE plpgsql;

-- KOZV_WORKFLOW_ENGINE_DARAB_PKG

-- The XML pieces of a multi-part message: the version at p_pozicio of every message of the
-- user with the order tag, in ordinal order.
CREATE FUNCTION kozv_workflow_engine_darab_pkg.select_uzenet_xml_darabok(p_order_tag varchar, p_felh_azon numeric,
    p_pozicio numeric, OUT p_out_cur refcursor) AS $$
BEGIN
  OPEN p_out_cur FOR SELECT x.kozv_uzenet_id, lo_get(x.uzenet_xml) AS uzenet_xml, x.content_type, x.pozicio
    FROM kozv_uzenet u JOIN kozv_uzenet_xml x ON x.kozv_uzenet_id = u.id
   WHERE u.order_tag = p_order_tag AND u.euc_felh_azon = p_felh_azon AND x.pozicio = p_pozicio
   ORDER BY u.ordinal, u.id;
END $$ LANGUAGE plpgsql;
