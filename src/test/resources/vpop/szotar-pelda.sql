-- Example rows of the code table ETR_SZOTAR for the example LOVs: 30 valid countries (OrszagLov),
-- two valid currencies (SzotarLov with kodtip=PENZNEM), and one of each type no longer valid.
INSERT INTO etr.etr_szotar (kodtip, kodazon, megnevezes, ekezd) VALUES
  ('ORSZAG', 'AT', 'Ausztria', '2000-01-01'), ('ORSZAG', 'BE', 'Belgium', '2000-01-01'),
  ('ORSZAG', 'BG', 'Bulgária', '2000-01-01'), ('ORSZAG', 'CY', 'Ciprus', '2000-01-01'),
  ('ORSZAG', 'CZ', 'Csehország', '2000-01-01'), ('ORSZAG', 'DE', 'Németország', '2000-01-01'),
  ('ORSZAG', 'DK', 'Dánia', '2000-01-01'), ('ORSZAG', 'EE', 'Észtország', '2000-01-01'),
  ('ORSZAG', 'ES', 'Spanyolország', '2000-01-01'), ('ORSZAG', 'FI', 'Finnország', '2000-01-01'),
  ('ORSZAG', 'FR', 'Franciaország', '2000-01-01'), ('ORSZAG', 'GB', 'Egyesült Királyság', '2000-01-01'),
  ('ORSZAG', 'GR', 'Görögország', '2000-01-01'), ('ORSZAG', 'HR', 'Horvátország', '2000-01-01'),
  ('ORSZAG', 'HU', 'Magyarország', '2000-01-01'), ('ORSZAG', 'IE', 'Írország', '2000-01-01'),
  ('ORSZAG', 'IT', 'Olaszország', '2000-01-01'), ('ORSZAG', 'LT', 'Litvánia', '2000-01-01'),
  ('ORSZAG', 'LU', 'Luxemburg', '2000-01-01'), ('ORSZAG', 'LV', 'Lettország', '2000-01-01'),
  ('ORSZAG', 'MT', 'Málta', '2000-01-01'), ('ORSZAG', 'NL', 'Hollandia', '2000-01-01'),
  ('ORSZAG', 'PL', 'Lengyelország', '2000-01-01'), ('ORSZAG', 'PT', 'Portugália', '2000-01-01'),
  ('ORSZAG', 'RO', 'Románia', '2000-01-01'), ('ORSZAG', 'RS', 'Szerbia', '2000-01-01'),
  ('ORSZAG', 'SE', 'Svédország', '2000-01-01'), ('ORSZAG', 'SI', 'Szlovénia', '2000-01-01'),
  ('ORSZAG', 'SK', 'Szlovákia', '2000-01-01'), ('ORSZAG', 'UA', 'Ukrajna', '2000-01-01'),
  ('PENZNEM', 'EUR', 'Euró', '2000-01-01'), ('PENZNEM', 'HUF', 'Forint', '2000-01-01');
INSERT INTO etr.etr_szotar (kodtip, kodazon, megnevezes, ekezd, evege) VALUES
  ('ORSZAG', 'YU', 'Jugoszlávia', '2000-01-01', '2003-02-04'),
  ('PENZNEM', 'DEM', 'Német márka', '2000-01-01', '2001-12-31');
